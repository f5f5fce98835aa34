-- The catalogue, created where missing when the app opens its database. Names and descriptions
-- are English in the main tables (en_*) and translated in the _i18n tables, one row a language.
CREATE TABLE IF NOT EXISTS editions (
    _id INTEGER PRIMARY KEY,
    code TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS krosmasters (
    _id INTEGER PRIMARY KEY,
    en_name TEXT NOT NULL,
    en_class TEXT NOT NULL,
    en_history TEXT,
    color INTEGER NOT NULL DEFAULT 0,
    special INTEGER NOT NULL DEFAULT 0,
    level INTEGER NOT NULL,
    initiative INTEGER NOT NULL,
    mp INTEGER,
    hp INTEGER,
    ap INTEGER,
    eternal_star INTEGER NOT NULL DEFAULT 0,
    number INTEGER NOT NULL
);
CREATE TABLE IF NOT EXISTS krosmasters_i18n (
    krosmaster_id INTEGER NOT NULL REFERENCES krosmasters(_id),
    lang TEXT NOT NULL,
    name TEXT,
    class_name TEXT,
    history TEXT,
    PRIMARY KEY (krosmaster_id, lang)
);
CREATE TABLE IF NOT EXISTS kroseditions (
    krosmaster_id INTEGER NOT NULL REFERENCES krosmasters(_id),
    edition_id INTEGER NOT NULL REFERENCES editions(_id),
    cardnumber INTEGER NOT NULL
);
CREATE TABLE IF NOT EXISTS formats (
    _id INTEGER PRIMARY KEY,
    formatname TEXT NOT NULL,
    isvalid INTEGER NOT NULL DEFAULT 1
);
CREATE TABLE IF NOT EXISTS formatseditions (
    format_id INTEGER NOT NULL REFERENCES formats(_id),
    edition_id INTEGER NOT NULL REFERENCES editions(_id)
);
CREATE TABLE IF NOT EXISTS krosban (
    _id INTEGER PRIMARY KEY,
    krosmaster_id INTEGER NOT NULL REFERENCES krosmasters(_id),
    format_id INTEGER NOT NULL REFERENCES formats(_id)
);
CREATE TABLE IF NOT EXISTS krosboss (
    _id INTEGER PRIMARY KEY,
    krosmaster_id INTEGER NOT NULL REFERENCES krosmasters(_id),
    format_id INTEGER NOT NULL REFERENCES formats(_id)
);
-- type 1 summon, 2 mechanism, with mech_type 1 to 3 for the kind of mechanism (0 for none).
-- Tokens with an edition belong to a krosmaster's card, the others are listed on their own.
CREATE TABLE IF NOT EXISTS tokens (
    _id INTEGER PRIMARY KEY,
    en_name TEXT NOT NULL,
    mp INTEGER,
    hp INTEGER,
    ap INTEGER,
    type INTEGER NOT NULL CHECK (type BETWEEN 1 AND 2),
    mech_type INTEGER NOT NULL DEFAULT 0 CHECK (mech_type BETWEEN 0 AND 3),
    number INTEGER NOT NULL,
    listnumber TEXT,
    edition_id INTEGER REFERENCES editions(_id)
);
CREATE TABLE IF NOT EXISTS tokens_i18n (
    token_id INTEGER NOT NULL REFERENCES tokens(_id),
    lang TEXT NOT NULL,
    name TEXT,
    PRIMARY KEY (token_id, lang)
);
CREATE TABLE IF NOT EXISTS krostokens (
    krosmaster_id INTEGER NOT NULL REFERENCES krosmasters(_id),
    token_id INTEGER NOT NULL REFERENCES tokens(_id)
);
-- usage 0 to 3 picks the name's background, type 0 to 6 the kf_st icon, damage_type 0 to 11 the
-- kf_dmg badge (6 to 11 drawn cyan) or NULL for none.
CREATE TABLE IF NOT EXISTS spells (
    _id INTEGER PRIMARY KEY,
    en_name TEXT NOT NULL,
    en_descr TEXT,
    usage INTEGER NOT NULL DEFAULT 0 CHECK (usage BETWEEN 0 AND 3),
    type INTEGER NOT NULL CHECK (type BETWEEN 0 AND 6),
    range_from INTEGER NOT NULL DEFAULT 0,
    range_to INTEGER NOT NULL DEFAULT 0,
    damage_type INTEGER CHECK (damage_type BETWEEN 0 AND 11),
    damage INTEGER NOT NULL DEFAULT 0,
    cost_ap INTEGER,
    cost_mp INTEGER,
    cost_hp INTEGER
);
CREATE TABLE IF NOT EXISTS spells_i18n (
    spell_id INTEGER NOT NULL REFERENCES spells(_id),
    lang TEXT NOT NULL,
    name TEXT,
    descr TEXT,
    PRIMARY KEY (spell_id, lang)
);
CREATE TABLE IF NOT EXISTS tokensspells (
    token_id INTEGER NOT NULL REFERENCES tokens(_id),
    spell_id INTEGER NOT NULL REFERENCES spells(_id)
);
-- token is above 0 where the spell summons or places the krosmaster's tokens.
CREATE TABLE IF NOT EXISTS krosspells (
    krosmaster_id INTEGER NOT NULL REFERENCES krosmasters(_id),
    spell_id INTEGER NOT NULL REFERENCES spells(_id),
    token INTEGER NOT NULL DEFAULT 0
);
-- standard 0 marks a special power. type_x above 0 marks a power whose value (val_x) each token
-- gives.
CREATE TABLE IF NOT EXISTS powers (
    _id INTEGER PRIMARY KEY,
    en_name TEXT NOT NULL,
    en_descr TEXT,
    standard INTEGER NOT NULL DEFAULT 1,
    type_x INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS powers_i18n (
    power_id INTEGER NOT NULL REFERENCES powers(_id),
    lang TEXT NOT NULL,
    name TEXT,
    descr TEXT,
    PRIMARY KEY (power_id, lang)
);
CREATE TABLE IF NOT EXISTS tokenspowers (
    token_id INTEGER NOT NULL REFERENCES tokens(_id),
    power_id INTEGER NOT NULL REFERENCES powers(_id),
    val_x INTEGER
);
CREATE TABLE IF NOT EXISTS krospowers (
    krosmaster_id INTEGER NOT NULL REFERENCES krosmasters(_id),
    power_id INTEGER NOT NULL REFERENCES powers(_id)
);
-- type 1 boost, 2 buff, 3 equipment, with equip_type 0 to 3 for its slot (-1 for none).
-- edition_id 2 for the 2.0 rewards, NULL for the 1.0 ones.
CREATE TABLE IF NOT EXISTS rewards (
    _id INTEGER PRIMARY KEY,
    en_name TEXT NOT NULL,
    en_descr TEXT,
    coin_cost INTEGER NOT NULL DEFAULT 0,
    type INTEGER NOT NULL CHECK (type BETWEEN 1 AND 3),
    equip_type INTEGER NOT NULL DEFAULT -1 CHECK (equip_type BETWEEN -1 AND 3),
    listnumber TEXT,
    edition_id INTEGER
);
CREATE TABLE IF NOT EXISTS rewards_i18n (
    reward_id INTEGER NOT NULL REFERENCES rewards(_id),
    lang TEXT NOT NULL,
    name TEXT,
    descr TEXT,
    PRIMARY KEY (reward_id, lang)
);
CREATE TABLE IF NOT EXISTS rewardstokens (
    reward_id INTEGER NOT NULL REFERENCES rewards(_id),
    token_id INTEGER NOT NULL REFERENCES tokens(_id)
);
CREATE TABLE IF NOT EXISTS rewardspowers (
    reward_id INTEGER NOT NULL REFERENCES rewards(_id),
    power_id INTEGER NOT NULL REFERENCES powers(_id)
);
CREATE TABLE IF NOT EXISTS teams (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT NOT NULL,
    sumlevel INTEGER,
    suminitiative INTEGER
);
-- Search: the names of krosmasters (ent_type 1), tokens (4) and rewards (5), in English and in
-- each translation.
CREATE VIEW IF NOT EXISTS qs_general AS
SELECT ent_type * 1000000 + ent_id AS _id, ent_id, ent_name, ent_type, lang FROM (
    SELECT _id AS ent_id, en_name AS ent_name, 1 AS ent_type, 'en' AS lang FROM krosmasters
    UNION ALL SELECT krosmaster_id, name, 1, lang FROM krosmasters_i18n WHERE lang <> 'en' AND name <> ''
    UNION ALL SELECT _id, en_name, 4, 'en' FROM tokens
    UNION ALL SELECT token_id, name, 4, lang FROM tokens_i18n WHERE lang <> 'en' AND name <> ''
    UNION ALL SELECT _id, en_name, 5, 'en' FROM rewards
    UNION ALL SELECT reward_id, name, 5, lang FROM rewards_i18n WHERE lang <> 'en' AND name <> ''
)
