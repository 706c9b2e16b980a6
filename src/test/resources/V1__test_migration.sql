CREATE TABLE test_migration (id INT);
