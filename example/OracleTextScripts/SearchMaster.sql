-- Example module: the search scripts that ApplyOracleTextScripts runs, one a line.
@@SiteSearchIndex.sql
