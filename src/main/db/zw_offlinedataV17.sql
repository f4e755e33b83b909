-- Offline database of the app (sqlite3 CLI input). The build turns this file into
-- assets/zw_offlinedataV17.sqlite, which LandingActivity and HomeActivity copy to
-- MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH when no copy is there yet.
-- Columns are the ones the app reads and writes; every table starts empty except the
-- bank and city lists.

-- Spots saved offline, sent later by the sync (AddSpotConfirm, SinkronisasiPage,
-- SaveSpotSynchronizeManager). submitted: 0 = waiting, 1 = sent.
CREATE TABLE tbl_addspot (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    spot_id TEXT,
    front_id TEXT,
    userid TEXT,
    product_id TEXT,
    name TEXT,
    address TEXT,
    phone TEXT,
    fax TEXT,
    email TEXT,
    company_name TEXT,
    company_address TEXT,
    npwp TEXT,
    company_phone TEXT,
    company_fax TEXT,
    send_presentation TEXT,
    buying TEXT,
    billing_address TEXT,
    subscription_period TEXT,
    installation_date_start TEXT,
    installation_date_end TEXT,
    spot_image_path TEXT,
    lat TEXT,
    lon TEXT,
    submitted INTEGER DEFAULT 0,
    created_date TEXT
);

-- Sales history cached for offline use (History); id is the row's place in the list.
CREATE TABLE tbl_history (
    id INTEGER,
    spot_id TEXT,
    reseller_id TEXT,
    product_id TEXT,
    estimasi_komisi TEXT,
    name TEXT,
    address TEXT,
    phone TEXT,
    fax TEXT,
    email TEXT,
    company_name TEXT,
    company_phone TEXT,
    company_fax TEXT,
    company_address TEXT,
    npwp TEXT,
    send_presentation TEXT,
    buy TEXT,
    installation_date_start TEXT,
    installation_date_end TEXT,
    subscription_period TEXT,
    billing_address TEXT,
    status TEXT,
    cancel_reason TEXT,
    image TEXT,
    created_date TEXT,
    modified_date TEXT,
    status_desc TEXT,
    image_medium_url TEXT,
    image_small_url TEXT,
    abuabu INTEGER
);

-- Notifications (HomeActivity, NotifikasiPage, AlarmBroadcastReceiver, GCMIntentService).
-- id is the server's id; status 0 = unread; id_kepageapa is the notification type.
CREATE TABLE tbl_notif (
    id INTEGER PRIMARY KEY,
    idnotif TEXT,
    status INTEGER,
    message TEXT,
    created_date TEXT,
    id_kepageapa INTEGER,
    id_spot TEXT,
    id_user TEXT
);

-- City and bank lists for registration.
CREATE TABLE tbl_kotareseller (
    id TEXT,
    name TEXT
);

CREATE TABLE tbl_kotabank (
    id TEXT,
    name TEXT
);

CREATE TABLE tbl_bank (
    id TEXT,
    name TEXT
);

-- Home banners.
CREATE TABLE tbl_banner (
    id TEXT,
    title TEXT,
    image TEXT,
    goto_url TEXT,
    goto_page TEXT,
    modified_date TEXT,
    image_url TEXT
);

-- Customer service messages written while offline (CustomerServicePage); isSent 0 = not sent.
CREATE TABLE tbl_cs (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    message TEXT,
    isSent TEXT
);

-- Products stored on the device (ProductModel.saveToLocalDatabase, ProductDetail and the lists).
CREATE TABLE tbl_product (
    id TEXT,
    name TEXT,
    imageurl TEXT,
    imagepath TEXT,
    price TEXT,
    videourl TEXT,
    videopath TEXT,
    videosize INTEGER,
    descrb TEXT,
    version TEXT
);

-- One row per customer service push not yet seen (GCMIntentService adds, CustomerServicePage clears).
CREATE TABLE stack (
    cs INTEGER
);

-- Same ids and names as the offline lists of registration step 3.
INSERT INTO tbl_bank (id, name) VALUES
    ('1', 'BCA'),
    ('2', 'BCA Syariah'),
    ('3', 'BJB'),
    ('4', 'BJB Syariah'),
    ('5', 'BNI'),
    ('6', 'BNI Syariah'),
    ('7', 'BRI');

INSERT INTO tbl_kotabank (id, name) VALUES
    ('7', 'Bali'),
    ('24', 'Balikpapan'),
    ('6', 'Bandung'),
    ('15', 'Batam'),
    ('5', 'Bekasi'),
    ('2', 'Bogor'),
    ('19', 'Bukittinggi');

INSERT INTO tbl_kotareseller (id, name) VALUES
    ('7', 'Bali'),
    ('24', 'Balikpapan'),
    ('6', 'Bandung'),
    ('15', 'Batam'),
    ('5', 'Bekasi'),
    ('2', 'Bogor'),
    ('19', 'Bukittinggi');
