-- Tables of the library (MySQL DDL; also runs on H2 in MySQL mode)

CREATE TABLE IF NOT EXISTS ceres_message (
  id             BIGINT       NOT NULL AUTO_INCREMENT,
  gmt_create     DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
  gmt_modified   DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
  creator        VARCHAR(64),
  modifier       VARCHAR(64),
  is_deleted     CHAR(1)      NOT NULL DEFAULT 'n',
  message_type   VARCHAR(128),
  receivers      VARCHAR(4000),
  receivers_type VARCHAR(32),
  title          VARCHAR(512),
  content        TEXT,
  content_type   VARCHAR(64),
  properties     TEXT,
  business_id    BIGINT,
  status         VARCHAR(32),
  failcount      BIGINT       NOT NULL DEFAULT 0,
  sendrule       VARCHAR(128),
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS ceres_message_template (
  id             BIGINT       NOT NULL AUTO_INCREMENT,
  gmt_create     DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
  gmt_modified   DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
  creator        VARCHAR(64),
  modifier       VARCHAR(64),
  is_deleted     CHAR(1)      NOT NULL DEFAULT 'n',
  title          VARCHAR(512),
  content        TEXT,
  content_type   VARCHAR(64),
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS rock_aliwork_token (
  id                   BIGINT       NOT NULL AUTO_INCREMENT,
  gmt_create           DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
  gmt_modified         DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
  creator              VARCHAR(64),
  modifier             VARCHAR(64),
  is_deleted           CHAR(1)      NOT NULL DEFAULT 'n',
  employee_no          VARCHAR(64)  NOT NULL,
  access_token         VARCHAR(256),
  refresh_access_token VARCHAR(256),
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS supplier_web_message (
  id             BIGINT       NOT NULL AUTO_INCREMENT,
  gmt_create     DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
  gmt_modified   DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
  creator        VARCHAR(64),
  modifier       VARCHAR(64),
  is_deleted     CHAR(1)      NOT NULL DEFAULT 'n',
  supplierid     BIGINT,
  business_id    BIGINT,
  content_type   VARCHAR(64),
  title          VARCHAR(512),
  content        TEXT,
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS upload_file (
  id             BIGINT       NOT NULL AUTO_INCREMENT,
  gmt_create     DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
  gmt_modified   DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
  creator        VARCHAR(64),
  modifier       VARCHAR(64),
  is_deleted     CHAR(1)      NOT NULL DEFAULT 'n',
  business_id    BIGINT,
  business_type  VARCHAR(64),
  file_name      VARCHAR(256),
  resource_id    VARCHAR(256),
  url            VARCHAR(512),
  storage_type   VARCHAR(16),
  status         VARCHAR(32),
  PRIMARY KEY (id)
);
