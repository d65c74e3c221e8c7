-- Database of the library: the items that DataBaseConnection.getContainerId reads and the
-- containers that TellaNoUtility.getGroupContainers loads (columns in TelligentContainerObj.generateStr order).
CREATE DATABASE IF NOT EXISTS SCIM;
CREATE TABLE IF NOT EXISTS SCIM.socialitems (tenantid BIGINT, id VARCHAR(255), socialitemid VARCHAR(255),
	parentId VARCHAR(255), contentid VARCHAR(255));
CREATE TABLE IF NOT EXISTS SCIM.telligentcontainers (profileid VARCHAR(255), groupid VARCHAR(255),
	containerid VARCHAR(255), containertype VARCHAR(255), containername VARCHAR(255), active INT);
CREATE USER IF NOT EXISTS 'scim'@'localhost' IDENTIFIED BY 'scim';
GRANT ALL ON SCIM.* TO 'scim'@'localhost';
