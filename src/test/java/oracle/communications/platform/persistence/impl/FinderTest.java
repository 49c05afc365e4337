/*
 * Tests Finder queries against five sites stored once per class in an in-memory database, each
 * with two characteristics and a number of devices equal to its index, 15 devices in all. Each
 * test gets a new persistence manager and finder and closes both afterwards. Within a test, reset
 * comes before each further query, after which the result class is set again or a method that
 * takes a class is called. The expected names and counts follow from the seeded values.
 */
package oracle.communications.platform.persistence.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import example.inventory.Device;
import example.inventory.Site;
import example.inventory.SiteCharacteristic;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.PomsPersistenceHelper;
import oracle.communications.platform.persistence.SearchPolicy;
import oracle.communications.platform.persistence.Persistent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class FinderTest {

	/**
	 * A fixed instant; site i ends i seconds after it, so date filters select sites by index.
	 */
	private static final Date START = new Date(1000000000000L);

	private PersistenceManager manager;
	private Finder finder;

	@BeforeClass
	public static void sites() throws Exception {
		ExampleDatabase.useInMemory("finder");
		PersistenceManager manager = PomsPersistenceHelper.makePersistenceManager();
		EntityTransaction tx = manager.getPersistenceManager().getTransaction();
		tx.begin();
		// Site i gets the name Site-i and id Si. Even sites get "copper exchange" and odd sites
		// "fiber office". Only sites 1 and 2 are red, and odd sites have 12 floors, even ones 8.
		// Devices dev-i-0 to dev-i-(i-1) get ports i*10+d, so ports run from 10 to 54.
		for (int i = 1; i <= 5; i++) {
			Site site = manager.makeEntity(Site.class);
			site.setName("Site-" + i);
			site.setId("S" + i);
			site.setIndexforsearch(i % 2 == 0 ? "copper exchange" : "fiber office");
			site.setStartDate(START);
			site.setEndDate(new Date(START.getTime() + i * 1000L));
			SiteCharacteristic color = manager.makeEntity(SiteCharacteristic.class);
			color.setName("color");
			color.setValue(i <= 2 ? "red" : "blue");
			site.getCharacteristics().add(color);
			SiteCharacteristic floors = manager.makeEntity(SiteCharacteristic.class);
			floors.setName("floors");
			floors.setValue(i % 2 == 1 ? "12" : "8");
			site.getCharacteristics().add(floors);
			for (int d = 0; d < i; d++) {
				Device device = manager.makeEntity(Device.class);
				device.setName("dev-" + i + "-" + d);
				device.setPorts(i * 10 + d);
				// Both sides of the site-device link are set.
				device.setSite(site);
				site.getDevices().add(device);
			}
			// Only the site is persisted; the later count of 15 devices relies on its devices
			// being stored with it.
			manager.createEntityByPersist(site);
		}
		tx.commit();
		manager.close();
	}

	@Before
	public void setUp() {
		manager = PomsPersistenceHelper.makePersistenceManager();
		finder = manager.getFinder();
	}

	@After
	public void tearDown() {
		finder.close();
		manager.close();
	}

	private static List<String> names(Collection<?> entities) {
		List<String> names = new ArrayList<String>();
		for (Object entity : entities) {
			// Anything that is not a Site is cast to Device.
			names.add(entity instanceof Site ? ((Site) entity).getName() : ((Device) entity).getName());
		}
		return names;
	}

	private Site site(int i) {
		// A separate finder, so the test's own finder keeps its settings.
		Finder byName = manager.getFinder();
		Site site = byName.findByName(Site.class, "Site-" + i).iterator().next();
		byName.close();
		return site;
	}

	@Test
	public void filteredOrderedPagedMatchesWithTotalCount() {
		finder.setResultClass(Site.class);
		finder.setJPQLFilter("o.name LIKE :prefix");
		finder.addParameter("prefix", "Site-%");
		finder.addDescendingOrdering("name");
		// Descending names run Site-5 to Site-1, and a range starting at index 1 gives Site-4 and
		// Site-3. The total list receives the unpaged count, 5.
		finder.setRange(1, 2);
		List<Long> total = new ArrayList<Long>();
		Collection<?> page = finder.findMatches(total);
		assertEquals(Arrays.asList("Site-4", "Site-3"), names(page));
		assertEquals(Long.valueOf(5), total.get(0));

		finder.reset();
		finder.setResultClass(Site.class);
		finder.addHint(PomsOraclePlatform.ROWNUM_LIMIT_QUERY_HINT, "3");
		finder.addHint(PomsOraclePlatform.PAGING_QUERY_HINT, "FIRST_ROWS(2)");
		finder.addEagerFetchFields("devices");
		assertEquals(2, finder.findMatches().size());
	}

	@Test
	public void parametersDatesAndObjectRefs() {
		finder.setResultClass(Device.class);
		finder.setJPQLFilter("o.site = :site AND o.ports > :ports");
		// Site 3's devices have ports 30, 31 and 32, so "> 30" leaves two of them.
		finder.addParameter("site", finder.makeReference(Site.class, site(3).getOid()));
		finder.addParameter("ports", 30);
		// The ordering field may carry the "o." prefix here, while 667 uses a bare name.
		finder.addAscendingOrdering("o.ports");
		assertEquals(Arrays.asList("dev-3-1", "dev-3-2"), names(finder.findMatches()));

		finder.reset();
		finder.setResultClass(Device.class);
		finder.setJPQLFilter("o.ports > ?1");
		// Positional parameter ?1; only ports 53 and 54 exceed 52.
		finder.addParameter(1, 52);
		assertEquals(2, finder.findMatches().size());

		finder.reset();
		finder.setResultClass(Site.class);
		finder.setJPQLFilter("o.endDate > :day AND o.startDate <= :now");
		Calendar now = Calendar.getInstance();
		// day is 3.5 s after START, so only sites 4 and 5 end after it. The second value is a
		// Calendar, accepted beside a Date.
		finder.setParameters(new String[] { "day", "now" }, new Object[] { new Date(START.getTime() + 3500L), now });
		finder.addAscendingOrdering("name");
		assertEquals(Arrays.asList("Site-4", "Site-5"), names(finder.findMatches()));

		finder.reset();
		// Site-2 ends 2 s after START: it is found at 1.5 s but not at 2.5 s.
		assertEquals(1, finder.findByName(Site.class, "Site-2", new Date(START.getTime() + 1500L)).size());
		finder.reset();
		assertEquals(0, finder.findByName(Site.class, "Site-2", new Date(START.getTime() + 2500L)).size());
	}

	@Test
	public void joinsVariablesAndClauses() {
		finder.setResultClass(Site.class);
		finder.addJPQLJoin("devices d");
		// Only Site-5 has devices above 50, four of them, and setDistinct reduces the four joined
		// rows to one site.
		finder.setJPQLFilter("d.ports > 50");
		finder.setDistinct(true);
		assertEquals(Arrays.asList("Site-5"), names(finder.findMatches()));

		finder.reset();
		finder.setResultClass(Device.class);
		// The variable adds "Site s" to the FROM clause ahead of the left join, as 726 shows.
		finder.addVariable(Site.class, "s");
		finder.addJPQLLeftJoin("o.links l");
		finder.setJPQLFilter("o.site = s AND s.name = 'Site-2'");
		finder.addDescendingOrdering(false, "o.name");
		assertEquals(Arrays.asList("dev-2-1", "dev-2-0"), names(finder.findMatches()));
		assertEquals("FROM Device o, Site s LEFT JOIN o.links l", finder.getFromClause());
		assertEquals("WHERE o.site = s AND s.name = 'Site-2'", finder.getWhereClause());
		assertEquals(" ORDER BY o.name DESC", finder.getOrderBy());
	}

	@Test
	public void candidatesAndTheThousandItemSplit() {
		List<Site> candidates = Arrays.asList(site(1), site(4));
		// Candidates restrict the result to the given sites.
		finder.setCandidates(candidates);
		finder.setResultClass(Site.class);
		finder.addAscendingOrdering("name");
		assertEquals(Arrays.asList("Site-1", "Site-4"), names(finder.findMatches()));

		List<String> oids = new ArrayList<String>();
		// 1001 ids are split into IN lists of at most 1000, joined with OR, so id 1001 sits alone
		// in the last list.
		for (int i = 1; i <= 1001; i++) {
			oids.add("example.inventory.Site-" + i);
		}
		String filter = finder.setParamFromOidArray(oids);
		assertTrue(filter.contains("999L,1000L) OR o.entityId IN (1001L) )"));
		finder.reset();
		finder.setResultClass(Site.class);
		finder.setJPQLFilter(filter);
		// All five seeded sites have ids within the 1001 listed, so all five match.
		assertEquals(5, finder.findMatches().size());
	}

	@Test
	public void characteristicsJoin() {
		CriteriaItem red = new CriteriaItemImpl();
		red.setName("color");
		red.setValue("red");
		finder.setResultClass(Site.class);
		finder.setJPQLFilter(finder.setParamFromCharacteristics(Arrays.asList(red)));
		finder.addAscendingOrdering("name");
		assertEquals(Arrays.asList("Site-1", "Site-2"), names(finder.findMatches()));
		finder.reset();
		CriteriaItem twelveFloors = new CriteriaItemImpl();
		twelveFloors.setName("floors");
		twelveFloors.setValue("12");
		finder.setResultClass(Site.class);
		// The items are combined with AND: only Site-1 is both red and twelve-storey.
		finder.setJPQLFilter(finder.setParamFromCharacteristics(Arrays.asList(red, twelveFloors)));
		assertEquals(Arrays.asList("Site-1"), names(finder.findMatches()));
	}

	@Test
	public void webSearchTranslation() {
		assertEquals("({fiber})", finder.translateWebSearchToOracleText("fiber"));
		// Required terms are joined with &, a leading - becomes NOT at 774, field:term becomes
		// WITHIN at 775, a trailing * becomes % at 776, and extra spaces are dropped at 777.
		assertEquals("(({a} & {b})) ", finder.translateWebSearchToOracleText("+a +b"));
		assertEquals("(({a}) | (({a})*10*10 & ({a} , {b})) )", finder.translateWebSearchToOracleText("+a b"));
		assertEquals("({b}) NOT {c}", finder.translateWebSearchToOracleText("b -c"));
		assertEquals("({d} WITHIN field , {\"x y\"})", finder.translateWebSearchToOracleText("field:d \"x y\""));
		assertEquals("({ab%})", finder.translateWebSearchToOracleText("ab*"));
		assertEquals("({a} , {b})", finder.translateWebSearchToOracleText(" a  b"));
		assertEquals("()", finder.translateWebSearchToOracleText(""));
	}

	@Test
	public void fullTextSearch() {
		finder.setResultClass(Site.class);
		finder.addAscendingOrdering("name");
		// "copper" appears only in the even sites' search text.
		assertEquals(Arrays.asList("Site-2", "Site-4"), names(finder.findMatches("copper")));
		finder.reset();
		// This overload takes the classes to search, so no result class is set after reset.
		assertEquals(Arrays.asList("Site-1", "Site-3", "Site-5"),
				names(finder.findMatches(finder.translateWebSearchToOracleText("fib* -copper"),
						Arrays.<Class>asList(Site.class))));
		finder.reset();
		finder.setResultClass(Site.class);
		finder.addAscendingOrdering("name");
		// "fiber" matches sites 1, 3 and 5; from index 2 only Site-5 is left, and the total is 3.
		finder.setRange(2, 3);
		List<Long> total = new ArrayList<Long>();
		assertEquals(Arrays.asList("Site-5"), names(finder.findMatches(total, "fiber")));
		assertEquals(Arrays.asList(3L), total);
	}

	@Test
	public void searchCriteriaBecomeAFilter() {
		SearchCriteriaImpl criteria = new SearchCriteriaImpl();
		CriteriaItem name = criteria.makeCriteriaItem();
		name.setName("name");
		name.setOperator(CriteriaOperator.BEGINS_WITH);
		name.setValue("dev-4");
		CriteriaItem ports = criteria.makeCriteriaItem();
		ports.setName("ports");
		ports.setOperator(CriteriaOperator.GREATER_THAN_EQUAL);
		ports.setValue(42);
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		// The two items record name0 and ports1, and their fragments are joined with AND. Only
		// dev-4-2 and dev-4-3 start with dev-4 and have ports of 42 or more.
		StringBuilder filter = name.extractCriteria(names, values, new StringBuilder());
		ports.extractCriteria(names, values, filter.append(" AND "));
		Collection<Device> devices = finder.find(Device.class, filter.toString(), names.toArray(new String[0]),
				values.toArray());
		assertEquals(2, devices.size());
	}

	@Test
	public void queriesByNameIdExampleAndText() throws Exception {
		assertEquals("Site-3", finder.findById(Site.class, "S3").iterator().next().getName());
		finder.reset();
		Site example = new Site();
		example.setIndexforsearch("copper exchange");
		example.setLastModifiedUser("someone");
		// Two sites hold "copper exchange", and afterwards the example's lastModifiedUser is null.
		assertEquals(2, finder.findByEntity(example).size());
		assertEquals(null, example.getLastModifiedUser());
		finder.reset();
		Site site = site(5);
		// The same instance comes back as the one found through the other finder of this manager.
		assertSame(site, finder.get(Site.class, site.getOid()));
		// For an unknown oid, false gives null and true throws IllegalArgumentException.
		assertEquals(null, finder.get(Site.class, "example.inventory.Site-999", false));
		try {
			finder.get(Site.class, "example.inventory.Site-999", true);
			fail();
		}
		catch (IllegalArgumentException expected) {
		}
		assertEquals(10, ((Number) finder.findMin(Device.class, "ports")).intValue());
		assertEquals(54, ((Number) finder.findMax(Device.class, "ports")).intValue());
		finder.reset();
		assertEquals(5, finder.find(Site.class, "o.name LIKE 'Site-%'").size());
		assertEquals(1, finder.findByJPQL("SELECT o FROM Site o WHERE o.id = 'S1'").size());
		finder.setResultClass(Device.class);
		finder.addParameter("ports", 50);
		// The named query gets the ports parameter and the result class set above; it matches
		// Site-5's five devices, ports 50 to 54.
		assertEquals(5, finder.findByNamedQuery("byMinPorts").size());
		finder.reset();
		assertEquals(5, finder.findByNativeSQL(Site.class, "SELECT * FROM EX_SITE").size());
		assertEquals(15L, ((Number) finder.findByNativeSQL("SELECT COUNT(*) FROM EX_DEVICE").iterator().next()).longValue());
		Collection<?> all = finder.find(Site.class, null);
		// Over five sites, the range from 3 to 5 gives two items, so the end index is exclusive.
		assertEquals(2, finder.fetch(all, 3, 5).length);
		assertEquals(site(1).getOid(), finder.fetchIds(Arrays.asList(site(1)), 0, 1)[0]);
	}

	@Test
	public void updatesAndSearchPolicy() {
		EntityTransaction tx = manager.getPersistenceManager().getTransaction();
		tx.begin();
		assertEquals(1, finder.executeUpdateJPQL("UPDATE Device o SET o.ports = 11 WHERE o.name = 'dev-1-0'"));
		// The native update puts ports back to 10, so the seeded minimum still holds for other
		// tests.
		assertEquals(1, finder.executeUpdateNativeSQL("UPDATE EX_DEVICE SET PORTS = 10 WHERE NAME = 'dev-1-0'"));
		tx.commit();

		final List<Query> configured = new ArrayList<Query>();
		// configure is called for each query it is given, populateSearchPolicy keeps only names
		// ending in 1, and buildFilter passes the query through unchanged.
		finder.setSearchPolicy(new SearchPolicy() {
			public void configure(Query query, Finder f) {
				configured.add(query);
			}

			public PomsResultList populateSearchPolicy(List results) {
				PomsResultList filtered = new PomsResultList();
				for (Object site : results) {
					if (((Site) site).getName().endsWith("1")) {
						filtered.add(site);
					}
				}
				return filtered;
			}

			public String buildFilter(String query, List<String> fieldNames, List<Object> values) {
				return query;
			}
		});
		finder.setResultClass(Site.class);
		Collection<?> result = finder.findMatches();
		assertTrue(result instanceof PomsResultList);
		assertEquals(Arrays.asList("Site-1"), names(result));
		assertEquals(1, configured.size());
		// The full-text search for "fiber" gives sites 1, 3 and 5, and the policy keeps Site-1.
		assertEquals(Arrays.asList("Site-1"), names(finder.findMatches("fiber")));
	}

	@Test
	public void errorPaths() {
		try {
			// No result class is set, so findMatches throws IllegalStateException.
			finder.findMatches();
			fail();
		}
		catch (IllegalStateException expected) {
		}
		finder.setResultClass(Site.class);
		finder.setJPQLFilter("o.id = 'none'");
		try {
			finder.findOne();
			fail();
		}
		catch (NoResultException expected) {
		}
		finder.reset();
		// Each call throws IllegalArgumentException: unequal name and value counts, names with
		// null values, blank JPQL, null SQL and Persistent as the entity class.
		Runnable[] illegalArgument = {
			() -> finder.setParameters(new String[] { "a" }, new Object[0]),
			() -> finder.find(Persistent.class, "x", new String[] { "a" }, null),
			() -> finder.findByJPQL(" "),
			() -> finder.findByNativeSQL(Site.class, null),
			() -> finder.findByName(Persistent.class, "x"),
		};
		for (Runnable call : illegalArgument) {
			try {
				call.run();
				fail();
			}
			catch (IllegalArgumentException expected) {
			}
		}
		finder.setResultClass(Site.class);
		finder.setJPQLFilter("o.id = 'S2'");
		// Exactly one site has id S2, so findOne returns it.
		assertEquals("Site-2", ((Site) finder.findOne()).getName());
	}

}
