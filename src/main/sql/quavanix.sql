-- Schema of the quavanix flights service, for MariaDB: mariadb quavanix < src/main/sql/quavanix.sql
-- Loading it again starts over with the sample reservations and no flights.

DROP TABLE IF EXISTS FLIGHTS;
CREATE TABLE FLIGHTS (
	FLIGHT_NO VARCHAR(5) NOT NULL PRIMARY KEY,
	DEP_AIRPORT VARCHAR(3),
	ARR_AIRPORT VARCHAR(3),
	DEP_TIME TIME,
	ARR_TIME TIME,
	PRICE INT,
	DAY_OF_WEEK INT,
	TOTAL_SEATS INT
);

-- COMMENT and BOARDED are text marks: empty or NULL until the passenger is checked in or boarded.
DROP TABLE IF EXISTS RESERVATION;
CREATE TABLE RESERVATION (
	RESERVATION_NUMBER VARCHAR(10) NOT NULL PRIMARY KEY,
	FIRST_NAME VARCHAR(30) NOT NULL,
	LAST_NAME VARCHAR(30) NOT NULL,
	PASSPORT_ID VARCHAR(20),
	FLIGHT_NUMBER VARCHAR(5) NOT NULL,
	WEEK_NUMBER INT NOT NULL,
	COMMENT VARCHAR(40),
	BOARDED VARCHAR(40)
);

INSERT INTO RESERVATION (RESERVATION_NUMBER, FIRST_NAME, LAST_NAME, PASSPORT_ID, FLIGHT_NUMBER, WEEK_NUMBER) VALUES
	('A0112', 'Bill', 'Payment', 'BP6680116', 'WW092', 12),
	('A0114', 'Lee', 'Keeshoo', 'LK7675111', 'WW007', 12),
	('A0122', 'Wai', 'Ofader', 'WO8779114', 'WW033', 12),
	('A0131', 'Mandy', 'Lifeboats', 'ML7776115', 'WW031', 12),
	('A0127', 'Sandy', 'Beech', 'SB8366104', 'WW023', 12);

-- Passengers who are not clear to fly.
DROP TABLE IF EXISTS NO_FLY_LIST;
CREATE TABLE NO_FLY_LIST (
	FIRST_NAME VARCHAR(30) NOT NULL,
	LAST_NAME VARCHAR(30) NOT NULL
);

INSERT INTO NO_FLY_LIST (FIRST_NAME, LAST_NAME) VALUES ('Sandy', 'Beech');

-- The fly check that Database.doFlyCheck calls: a passenger on NO_FLY_LIST is not clear to fly.
-- The confirmation code is the time of the check.
DROP PROCEDURE IF EXISTS doFlyCheck;
CREATE PROCEDURE doFlyCheck(IN passengerFirstName VARCHAR(30), IN passengerLastName VARCHAR(30),
		IN flightNumber VARCHAR(5), IN identification VARCHAR(20), IN weekNumber INT,
		OUT clearToFlyStatus BOOLEAN, OUT confirmationCode TIMESTAMP, OUT warning VARCHAR(100))
	SELECT COUNT(*) = 0, NOW(), IF(COUNT(*) = 0, 'No Warning', 'Passenger is on the no-fly list')
	INTO clearToFlyStatus, confirmationCode, warning
	FROM NO_FLY_LIST
	WHERE LOWER(FIRST_NAME) = LOWER(passengerFirstName) AND LOWER(LAST_NAME) = LOWER(passengerLastName);
