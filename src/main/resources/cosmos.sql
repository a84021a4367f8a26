-- Schema of the database cosmos. Safe to load twice.

-- One row a request to AccountsSessionBean, in the column order of its INSERTs;
-- a request is known again by its time, login_name and transaction_id, and its output replayed once
-- isActive is 0. Passwords are kept as a salt and a PBKDF2 hash (AccountsSessionBean.hashPassword).
CREATE TABLE IF NOT EXISTS transactions (
  login_name VARCHAR(64),
  transaction_id INT,
  isActive TINYINT,
  time VARCHAR(64),
  update_time VARCHAR(64),
  input1 VARCHAR(255),
  input2 VARCHAR(255),
  input3 VARCHAR(255),
  input4 VARCHAR(255),
  input5 VARCHAR(255),
  output TEXT
);

-- The accounts, kept by the accounts entity bean (AccountsBean).
CREATE TABLE IF NOT EXISTS accounts (
  login_name VARCHAR(64) PRIMARY KEY,
  first_name VARCHAR(255),
  last_name VARCHAR(255),
  password VARCHAR(255),
  id INT,
  logged_in TINYINT NOT NULL DEFAULT 0
);
