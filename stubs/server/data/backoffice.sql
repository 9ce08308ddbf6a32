-- Back-office database that the stand-in server builds at start and serves at
-- https://municipal-services.example/webservices/get_new_db (the app stores it as BackOffice.db3).
-- One statement per ";" at a line end. The app reads integer columns with parseInt, so they are
-- NOT NULL; user_version stays 1, the version of the app's BackOfficeDBHelper.

PRAGMA user_version = 1;

CREATE TABLE Division (Id INTEGER PRIMARY KEY NOT NULL, DivisionName TEXT, Publish INTEGER NOT NULL DEFAULT 1);
INSERT INTO Division VALUES (1, 'East', 1);
INSERT INTO Division VALUES (2, 'West', 1);
INSERT INTO Division VALUES (3, 'Central', 1);

CREATE TABLE Ward (Id INTEGER PRIMARY KEY NOT NULL, DivisionId INTEGER NOT NULL, WardNo INTEGER NOT NULL,
    WardName TEXT, DivisionName TEXT, Publish INTEGER NOT NULL DEFAULT 1);
INSERT INTO Ward VALUES (1, 1, 1, 'Market Yard', 'East', 1);
INSERT INTO Ward VALUES (2, 1, 2, 'River Side', 'East', 1);
INSERT INTO Ward VALUES (3, 2, 3, 'College Road', 'West', 1);
INSERT INTO Ward VALUES (4, 3, 4, 'Old Town', 'Central', 1);

CREATE TABLE WardNew (Id INTEGER PRIMARY KEY NOT NULL, WardName TEXT, WardNo INTEGER NOT NULL,
    DivisionName TEXT, DivisionId INTEGER NOT NULL, Publish INTEGER NOT NULL DEFAULT 1);
INSERT INTO WardNew VALUES (1, 'Market Yard', 1, 'East', 1, 1);
INSERT INTO WardNew VALUES (2, 'River Side', 2, 'East', 1, 1);
INSERT INTO WardNew VALUES (3, 'College Road', 3, 'West', 2, 1);
INSERT INTO WardNew VALUES (4, 'Old Town', 4, 'Central', 3, 1);
INSERT INTO WardNew VALUES (5, 'Station Area', 5, 'Central', 3, 1);

CREATE TABLE WardDetails (Id INTEGER PRIMARY KEY NOT NULL, Description TEXT, WardNo INTEGER NOT NULL,
    Publish INTEGER NOT NULL DEFAULT 1);
INSERT INTO WardDetails VALUES (1, 'Market Yard, Vegetable Market, Transport Nagar', 1, 1);
INSERT INTO WardDetails VALUES (2, 'River Side, Ghat Road, Temple Lane', 2, 1);
INSERT INTO WardDetails VALUES (3, 'College Road, University Colony, Stadium Area', 3, 1);
INSERT INTO WardDetails VALUES (4, 'Old Town, Clock Tower, Main Bazaar', 4, 1);
INSERT INTO WardDetails VALUES (5, 'Station Area, Railway Colony, Bus Depot', 5, 1);

CREATE TABLE Corporator (Id INTEGER PRIMARY KEY NOT NULL, WardNo TEXT, Name TEXT, NameMarathi TEXT, Gender TEXT,
    MobileNumber TEXT, AlternateMobileNumber TEXT, Landline TEXT, Fax TEXT, Email TEXT, Party TEXT,
    Address TEXT, AddressMarathi TEXT, Description TEXT, ImageURL TEXT, Active INTEGER NOT NULL DEFAULT 1,
    UpdatedDate TEXT, CreatedDate TEXT, IsMayor INTEGER NOT NULL DEFAULT 0, IsDeputyMayor INTEGER NOT NULL DEFAULT 0,
    IsStandingCommiteeChairman INTEGER NOT NULL DEFAULT 0);
INSERT INTO Corporator VALUES (1, '1', 'Asha Patil', 'आशा पाटील', 'Female', '9800000101', '', '0200-2500101', '',
    'asha.patil@citycorporation.example', 'City Front', '12 Market Yard', '१२ मार्केट यार्ड', 'Corporator, ward 1', '',
    1, '2024-01-01', '2024-01-01', 1, 0, 0);
INSERT INTO Corporator VALUES (2, '2', 'Ravi Joshi', 'रवी जोशी', 'Male', '9800000102', '9800000202', '', '',
    'ravi.joshi@citycorporation.example', 'People''s Party', '4 Ghat Road', '४ घाट रोड', 'Corporator, ward 2', '',
    1, '2024-01-01', '2024-01-01', 0, 1, 0);
INSERT INTO Corporator VALUES (3, '3', 'Meena Kulkarni', 'मीना कुलकर्णी', 'Female', '9800000103', '', '', '',
    'meena.kulkarni@citycorporation.example', 'City Front', '7 College Road', '७ कॉलेज रोड', 'Corporator, ward 3', '',
    1, '2024-01-01', '2024-01-01', 0, 0, 1);
INSERT INTO Corporator VALUES (4, '3', 'Sunil More', 'सुनील मोरे', 'Male', '9800000104', '', '', '',
    'sunil.more@citycorporation.example', 'Independent', '21 Stadium Area', '२१ स्टेडियम परिसर', 'Corporator, ward 3', '',
    1, '2024-01-01', '2024-01-01', 0, 0, 0);
INSERT INTO Corporator VALUES (5, '4', 'Farida Shaikh', 'फरीदा शेख', 'Female', '9800000105', '', '0200-2500105', '',
    'farida.shaikh@citycorporation.example', 'People''s Party', '3 Main Bazaar', '३ मेन बाजार', 'Corporator, ward 4', '',
    1, '2024-01-01', '2024-01-01', 0, 0, 0);
INSERT INTO Corporator VALUES (6, '5', 'Ganesh Pawar', 'गणेश पवार', 'Male', '9800000106', '', '', '',
    'ganesh.pawar@citycorporation.example', 'City Front', '9 Railway Colony', '९ रेल्वे कॉलनी', 'Corporator, ward 5', '',
    1, '2024-01-01', '2024-01-01', 0, 0, 0);

CREATE TABLE AdministrationCategory (Id INTEGER PRIMARY KEY NOT NULL, CategoryName TEXT, CategoryNameMarathi TEXT,
    SortOrder INTEGER NOT NULL DEFAULT 0, Active INTEGER NOT NULL DEFAULT 1);
INSERT INTO AdministrationCategory VALUES (1, 'Commissioner Office', 'आयुक्त कार्यालय', 1, 1);
INSERT INTO AdministrationCategory VALUES (2, 'Department Heads', 'विभाग प्रमुख', 2, 1);
INSERT INTO AdministrationCategory VALUES (3, 'Division Officers', 'विभागीय अधिकारी', 3, 1);
INSERT INTO AdministrationCategory VALUES (4, 'Former Officers', 'माजी अधिकारी', 4, 0);

CREATE TABLE AdministrationContacts (Id INTEGER PRIMARY KEY NOT NULL, CategoryId INTEGER NOT NULL, CategoryName TEXT,
    Designation TEXT, DesignationMarathi TEXT, Description TEXT, Department TEXT, DepartmentMarathi TEXT, Phone TEXT,
    AlternatePhoneNumber TEXT, MobileNumber TEXT, Fax TEXT, Email TEXT, FirstName TEXT, LastName TEXT,
    FirstNameMarathi TEXT, LastNameMarathi TEXT, SortOrder INTEGER NOT NULL DEFAULT 0);
INSERT INTO AdministrationContacts VALUES (1, 1, 'Commissioner Office', 'Municipal Commissioner', 'महापालिका आयुक्त', '',
    'Administration', 'प्रशासन', '0200-2500001', '', '9800000001', '0200-2500009', 'commissioner@citycorporation.example',
    'Vijay', 'Deshmukh', 'विजय', 'देशमुख', 1);
INSERT INTO AdministrationContacts VALUES (2, 1, 'Commissioner Office', 'Additional Commissioner', 'अतिरिक्त आयुक्त', '',
    'Administration', 'प्रशासन', '0200-2500002', '', '9800000002', '', 'addl.commissioner@citycorporation.example',
    'Neha', 'Kale', 'नेहा', 'काळे', 2);
INSERT INTO AdministrationContacts VALUES (3, 2, 'Department Heads', 'City Engineer', 'शहर अभियंता', 'Roads and buildings',
    'Public Works', 'सार्वजनिक बांधकाम', '0200-2500011', '0200-2500012', '9800000011', '', 'engineer@citycorporation.example',
    'Prakash', 'Jadhav', 'प्रकाश', 'जाधव', 1);
INSERT INTO AdministrationContacts VALUES (4, 2, 'Department Heads', 'Medical Officer of Health', 'वैद्यकीय आरोग्य अधिकारी',
    'Hospitals and sanitation', 'Health', 'आरोग्य', '0200-2500021', '', '9800000021', '', 'health@citycorporation.example',
    'Anita', 'Rao', 'अनिता', 'राव', 2);
INSERT INTO AdministrationContacts VALUES (5, 3, 'Division Officers', 'Division Officer, East', 'विभागीय अधिकारी, पूर्व', '',
    'East Division', 'पूर्व विभाग', '0200-2500031', '', '9800000031', '', 'east@citycorporation.example',
    'Sachin', 'Gaikwad', 'सचिन', 'गायकवाड', 1);
INSERT INTO AdministrationContacts VALUES (6, 3, 'Division Officers', 'Division Officer, West', 'विभागीय अधिकारी, पश्चिम', '',
    'West Division', 'पश्चिम विभाग', '0200-2500032', '', '9800000032', '', 'west@citycorporation.example',
    'Kavita', 'Shinde', 'कविता', 'शिंदे', 2);

CREATE TABLE HospitalCategory (CategoryName TEXT);
INSERT INTO HospitalCategory VALUES ('Government');
INSERT INTO HospitalCategory VALUES ('Private');
INSERT INTO HospitalCategory VALUES ('Maternity');

CREATE TABLE PhoneBookCategory (Id INTEGER PRIMARY KEY NOT NULL, CategoryName TEXT, CategoryNameMarathi TEXT,
    Active INTEGER NOT NULL DEFAULT 1, SortOrder INTEGER NOT NULL DEFAULT 0, CreatedDate TEXT);
INSERT INTO PhoneBookCategory VALUES (1, 'Hospital', 'रुग्णालय', 1, 1, '2024-01-01');
INSERT INTO PhoneBookCategory VALUES (2, 'Police Station', 'पोलीस ठाणे', 1, 2, '2024-01-01');
INSERT INTO PhoneBookCategory VALUES (3, 'Fire Station', 'अग्निशमन केंद्र', 1, 3, '2024-01-01');
INSERT INTO PhoneBookCategory VALUES (4, 'Blood Bank', 'रक्तपेढी', 1, 4, '2024-01-01');

CREATE TABLE Contacts (Id INTEGER PRIMARY KEY NOT NULL, PhoneBookCategoryId INTEGER NOT NULL, PhoneBookCategoryName TEXT,
    PhoneBookCategoryNameMarathi TEXT, Name TEXT, NameMarathi TEXT, Description TEXT, DescriptionMarathi TEXT,
    Address TEXT, AddressMarathi TEXT, ContactNumber TEXT, AlternateContactNumber TEXT, Fax TEXT, Email TEXT,
    Longitude TEXT, Latitude TEXT, Active INTEGER NOT NULL DEFAULT 1, UpdatedDate TEXT, CreatedDate TEXT);
INSERT INTO Contacts VALUES (1, 1, 'Hospital', 'रुग्णालय', 'City General Hospital', 'शहर सामान्य रुग्णालय',
    'Government hospital, 300 beds', 'शासकीय रुग्णालय, ३०० खाटा', 'Hospital Road, Old Town', 'हॉस्पिटल रोड, जुने शहर',
    '0200-2501001', '0200-2501002', '', 'general.hospital@citycorporation.example', '73.7898', '19.9975', 1, '2024-01-01', '2024-01-01');
INSERT INTO Contacts VALUES (2, 1, 'Hospital', 'रुग्णालय', 'Lotus Care Hospital', 'लोटस केअर रुग्णालय',
    'Private hospital, emergency ward', 'खाजगी रुग्णालय, आपत्कालीन विभाग', '5 College Road', '५ कॉलेज रोड',
    '0200-2501011', '', '', 'lotus.care@citycorporation.example', '73.7712', '20.0041', 1, '2024-01-01', '2024-01-01');
INSERT INTO Contacts VALUES (3, 1, 'Hospital', 'रुग्णालय', 'Women and Child Hospital', 'महिला व बाल रुग्णालय',
    'Government maternity hospital', 'शासकीय प्रसूती रुग्णालय', 'Station Road', 'स्टेशन रोड',
    '0200-2501021', '', '', '', '', '', 1, '2024-01-01', '2024-01-01');
INSERT INTO Contacts VALUES (4, 2, 'Police Station', 'पोलीस ठाणे', 'Central Police Station', 'मध्यवर्ती पोलीस ठाणे',
    'Open day and night', 'दिवस-रात्र सुरू', 'Clock Tower, Old Town', 'घड्याळ टॉवर, जुने शहर',
    '0200-2502001', '', '', 'central.police@citycorporation.example', '73.7901', '19.9981', 1, '2024-01-01', '2024-01-01');
INSERT INTO Contacts VALUES (5, 3, 'Fire Station', 'अग्निशमन केंद्र', 'Main Fire Station', 'मुख्य अग्निशमन केंद्र',
    'Fire and rescue', 'अग्निशमन व बचाव', 'Transport Nagar', 'ट्रान्सपोर्ट नगर',
    '0200-2503001', '0200-2503002', '', 'fire@citycorporation.example', '73.8023', '19.9899', 1, '2024-01-01', '2024-01-01');
INSERT INTO Contacts VALUES (6, 4, 'Blood Bank', 'रक्तपेढी', 'City Blood Bank', 'शहर रक्तपेढी',
    'All blood groups', 'सर्व रक्तगट', 'Hospital Road, Old Town', 'हॉस्पिटल रोड, जुने शहर',
    '0200-2504001', '', '', 'bloodbank@citycorporation.example', '73.7895', '19.9970', 1, '2024-01-01', '2024-01-01');
