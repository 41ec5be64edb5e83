-- Stand-in for a database of the application server's sample data source: run at each start.
CREATE TABLE IF NOT EXISTS ORDERS (
  ID INTEGER PRIMARY KEY,
  CUSTOMER VARCHAR(40) NOT NULL,
  AMOUNT DECIMAL(10, 2),
  ORDERED DATE,
  SHIPPED BOOLEAN
);
MERGE INTO ORDERS KEY (ID) VALUES
  (1, 'Ada Lane', 12.50, DATE '2003-05-01', TRUE),
  (2, 'Bo Marsh', 7.25, DATE '2003-05-02', FALSE);
