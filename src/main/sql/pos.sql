-- Schema of src/main/assets/pos.db, the database that helper/sql/DbHelper copies at first start.
-- Made once with: python3 -c "import sqlite3; sqlite3.connect('src/main/assets/pos.db').executescript(open('src/main/sql/pos.sql').read())"
-- Inserts take the column names from the server's keys, so a column missing here fails the insert and
-- a column added here is read, sent back or (custom_member) required of the server: keep to what the code uses.

-- AppInfoHelper refills it from /v1/cities; CityHelper filters on area_id and orders by position.
CREATE TABLE custom_city (
    id TEXT,
    name TEXT,
    area_id TEXT,
    area_name TEXT,
    position INTEGER
);

-- One row while a member is logged in (MemberHelper.addMemberData). No extension_number column:
-- addMemberData would require that key of /v1/user, which MemberData does not carry.
-- phone_carrier is never written here (addMemberData keeps it in member_cache_data.json) and is
-- compared with "" by MemberModifyPhoneCarrier, hence the '' defaults.
CREATE TABLE custom_member (
    id TEXT,
    name TEXT DEFAULT '',
    mobile TEXT DEFAULT '',
    email TEXT DEFAULT '',
    birthday TEXT DEFAULT '',
    sex TEXT DEFAULT '',
    card_no TEXT DEFAULT '',
    group_name TEXT DEFAULT '',
    points TEXT DEFAULT '',
    phone_carrier TEXT DEFAULT '',
    invitation_code TEXT DEFAULT '',
    edm_subscription_enabled TEXT DEFAULT '',
    acc_key TEXT DEFAULT ''
);

-- MessageHelper: /v1/messages rows with subject -> title and send_time -> time; read and delete are flags.
CREATE TABLE message (
    id TEXT,
    title TEXT,
    body TEXT,
    time TEXT,
    url TEXT,
    type TEXT,
    is_read INTEGER DEFAULT 0,
    is_del INTEGER DEFAULT 0
);

-- DbHelper's DATABASE_VERSION, so SQLiteOpenHelper calls neither onCreate nor onUpgrade on the copy.
PRAGMA user_version = 5;
