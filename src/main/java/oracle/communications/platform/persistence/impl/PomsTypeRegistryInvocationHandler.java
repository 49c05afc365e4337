/*
 * Wraps several type registries behind one dynamic proxy that implements every interface they
 * directly declare, plus PomsTypeRegistry. Each interface call other than equals, hashCode and
 * toString is looked up by name and parameter types on each registry in list order and invoked
 * reflectively. The per-registry outcomes are then merged into one. The merged outcome, whether a
 * value or a thrown exception, is stored under the method and its arguments, and later identical
 * calls replay it without touching the registries. List order decides precedence: the first
 * exception, the first non-null single value, and the last value for a shared map key.
 */
package oracle.communications.platform.persistence.impl;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.platform.persistence.PomsTypeRegistry;

/**
 * Dispatches each call to all wrapped type registries, merges their results
 * and caches the merged result per method and arguments.
 */
public class PomsTypeRegistryInvocationHandler implements InvocationHandler
{
   /**
    * Interfaces are gathered with Class.getInterfaces, so only those each registry class declares
    * directly count. They are kept in first-seen order without duplicates.
    */
   public static PomsTypeRegistry newProxyPomsTypeRegistry(List<PomsTypeRegistry> typeRegistries) throws IOException {
      List<Class<?>> ifaces = new ArrayList<Class<?>>();

      for (Object object : typeRegistries) {
         Class<?> clazz = object.getClass();
         Class<?>[] difaces = clazz.getInterfaces();

         for (Class<?> diface : difaces) {
            if (ifaces.contains(diface) == false) {
               ifaces.add(diface);
            }
         }
      }
      // Forces PomsTypeRegistry onto the proxy even when no registry implements it, so the cast on
      // the return line always succeeds.
      if (ifaces.contains(PomsTypeRegistry.class)==false){
         ifaces.add(0, PomsTypeRegistry.class);
      }

      InvocationHandler handler = new PomsTypeRegistryInvocationHandler(typeRegistries);

      return (PomsTypeRegistry) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), ifaces.toArray(new Class[ifaces.size()]), handler);
   }

   /**
    * The registries in the order they were given; merge precedence follows this order.
    */
   private Collection<? extends Object> objects;
   /**
    * Cache of merged results keyed by method and argument list; it is never cleared and is
    * synchronized, so results stay fixed for the handler's lifetime.
    */
   private Map<InvocationKey, InvocationResult> resultByKey;

   public PomsTypeRegistryInvocationHandler(Collection<? extends Object> objects) {
      this.objects = objects;

      resultByKey = Collections.synchronizedMap(new HashMap<InvocationKey, InvocationResult>());
   }

   public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      String methodName = method.getName();
      List<Class<?>> methodParameters = Arrays.asList(method.getParameterTypes());

      // Object methods are answered on the proxy itself by identity, so they are neither forwarded
      // nor cached. Two proxies over the same registries are therefore never equal.
      if (methodName.equals("equals") && methodParameters.equals(Arrays.asList(new Class[] {Object.class}))) {
         return proxy == args[0];
      }
      else if (methodName.equals("hashCode") && methodParameters.equals(Arrays.asList(new Class[] {}))) {
         return System.identityHashCode(proxy);
      }
      else if (methodName.equals("toString") && methodParameters.equals(Arrays.asList(new Class[] {}))) {
         return "PomsTypeRegistry proxy of " + objects;
      }
      else {
         // args is null for methods without parameters
         InvocationKey key = new InvocationKey(method, args == null ? null : Arrays.asList(args));
         // The lookup and the store are separate steps, so two threads missing at once may both
         // query the registries; the later put wins.
         InvocationResult result = resultByKey.get(key);

         if (result == null) {
            result = invoke(method, args);

            resultByKey.put(key, result);
         }

         // When no registry exposes the method, merge returns null. A null result matches neither
         // case and ends in Error on every call, because the cache never keeps a usable entry for
         // it.
         if (result instanceof ThrowExceptionInvocationResult) {
            throw ((ThrowExceptionInvocationResult) result).throwable;
         }
         else if (result instanceof ReturnObjectInvocationResult) {
            return ((ReturnObjectInvocationResult) result).value;
         }
         else {
            throw new Error();
         }
      }
   }

   /**
    * Every registry is called, even after an earlier one has thrown.
    */
   private InvocationResult invoke(Method method, Object[] args) {
      List<InvocationResult> results = new ArrayList<InvocationResult>();

      for (Object object : objects) {
         results.add(invoke(object, method.getName(), method.getParameterTypes(), args));
      }

      return merge(results, method, args);
   }

   /**
    * Returns null when the registry has no public method with this signature, or when it cannot be
    * accessed. Merge drops these null outcomes.
    */
   private InvocationResult invoke(Object object, String methodName, Class<?>[] parameterTypes, Object[] args) {
      Class<?> clazz = object.getClass();
      Method method;
      try {
         method = clazz.getMethod(methodName, parameterTypes);
      } catch (NoSuchMethodException e) {
         return null;
      }

      Object value;
      try {
         value = method.invoke(object, args);
      } catch (IllegalAccessException e) {
         return null;
      }
      catch (InvocationTargetException e) {
         // The registry's own exception is unwrapped so the proxy caller sees it rather than the
         // reflection wrapper.
         Throwable throwable = e.getCause();
         if (throwable == null) {
            throwable = new UnsupportedOperationException(e);
         }
         return new ThrowExceptionInvocationResult(throwable);
      }

      return new ReturnObjectInvocationResult(value);
   }

   @SuppressWarnings("unchecked")
   private InvocationResult merge(List<InvocationResult> results, Method method, Object[] args) {
      List<ThrowExceptionInvocationResult> throwResults = new ArrayList<ThrowExceptionInvocationResult>();
      List<ReturnObjectInvocationResult> returnResults = new ArrayList<ReturnObjectInvocationResult>();

      for (InvocationResult result : results) {
         if (result instanceof ThrowExceptionInvocationResult) {
            throwResults.add((ThrowExceptionInvocationResult) result);
         }
         else if (result instanceof ReturnObjectInvocationResult) {
            returnResults.add((ReturnObjectInvocationResult) result);
         }
      }

      if (throwResults.isEmpty() && returnResults.isEmpty()) {
         return null;
      }
      else if (throwResults.isEmpty() == false && returnResults.isEmpty()) {
         return throwResults.get(0);
      }
      else {
         // The branch is chosen by the interface method's declared return type, not by the runtime
         // class of the values.
         Class<?> returnType = method.getReturnType();

         // Set, List (and Collection) and Map results are unions of all non-null values; for Map, a key present in
         // several registries keeps the value from the last registry.
         if (Set.class.isAssignableFrom(returnType)) {
            // A fresh set is built, so the registries' collections are not modified. This same
            // instance is cached and handed to every later caller, so changing it alters later
            // results. Example: {a,b} and {b,c} give {a,b,c}.
            Set<?> value = new HashSet();
            InvocationResult result = new ReturnObjectInvocationResult(value);

            for (ReturnObjectInvocationResult dresult : returnResults) {
               if (dresult.value != null) {
                  Object obj = dresult.value;
                  value.addAll((Collection) obj);
               }
            }

            return result;
         }
         else if (List.class.isAssignableFrom(returnType) || returnType == Collection.class) {
            List<?> value = new ArrayList();
            InvocationResult result = new ReturnObjectInvocationResult(value);

            for (ReturnObjectInvocationResult dresult : returnResults) {
               if (dresult.value != null) {
                  Object obj = dresult.value;
                  value.addAll((Collection) obj);
               }
            }

            return result;
         }
         else if (Map.class.isAssignableFrom(returnType)) {
            Map<?, ?> value = new HashMap();
            InvocationResult result = new ReturnObjectInvocationResult(value);

            for (ReturnObjectInvocationResult dresult : returnResults) {
               if (dresult.value != null) {
                  Object obj = dresult.value;
                  value.putAll((Map) obj);
               }
            }

            return result;
         }
         else {
            // The first non-null value wins. If every value is null, the first registry's null
            // result is returned.
            for (ReturnObjectInvocationResult dresult : returnResults) {
               if (dresult.value != null) {
                  return dresult;
               }
            }

            return returnResults.get(0);
         }
      }
   }

   /**
    * Keys are equal when the Method and the argument lists are equal element by element. Methods
    * without parameters always carry a null list.
    */
   private static class InvocationKey {
      public Method method;
      public List<Object> args;

      public InvocationKey(Method method, List<Object> args) {
         this.method = method;
         this.args = args;
      }

      @Override
      public boolean equals(Object object) {
         if (this == object) {
            return true;
         }

         if ((object instanceof InvocationKey) == false) {
            return false;
         }

         InvocationKey that = (InvocationKey) object;

         if (method.equals(that.method) == false) {
            return false;
         }

         if (this.args == null) {
            if (that.args != null)
               return false;
         }
         else if (this.args.equals(that.args) == false) {
            return false;
         }

         return true;
      }

      @Override
      public int hashCode() {
         return method.hashCode() | (args == null ? 0 : args.hashCode());
      }
   }

   /**
    * Marker for the two cached outcome kinds.
    */
   private static interface InvocationResult {
   }

   /**
    * The same Throwable instance is rethrown on every replay of a cached failure.
    */
   private static class ThrowExceptionInvocationResult implements InvocationResult {
      public Throwable throwable;

      public ThrowExceptionInvocationResult(Throwable throwable) {
         this.throwable = throwable;
      }
   }

   private static class ReturnObjectInvocationResult implements InvocationResult {
      public Object value;

      public ReturnObjectInvocationResult(Object value) {
         this.value = value;
      }
   }
}
