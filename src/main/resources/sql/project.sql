-- The tables of one InMap project (one MariaDB database). Statements are separated by semicolons,
-- comments are whole lines starting with two dashes (and hold no semicolon).

-- Project metadata: SCHEMA.VERSION, ANALYSIS.MAIN_LANGUAGE (ISO code), FEATURE.HASHTAG_EMBEDDINGS_MODEL ...
CREATE TABLE metadata (
	meta_key VARCHAR(100) NOT NULL PRIMARY KEY,
	meta_value TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO metadata (meta_key, meta_value) VALUES ('SCHEMA.VERSION', '1');

-- Every imported document as it came in (also those of ignored hosts), as the Source Manager lists them.
-- A document that is analysed has a row with the same id in review.
CREATE TABLE unfiltered_document (
	id INT NOT NULL PRIMARY KEY,
	title TEXT,
	content MEDIUMTEXT,
	pro_text TEXT,
	contra_text TEXT,
	neutral_text TEXT,
	date DATETIME NULL,
	url VARCHAR(2000),
	source VARCHAR(255),
	author VARCHAR(255),
	brand VARCHAR(255),
	product VARCHAR(255),
	rating FLOAT NULL,
	country VARCHAR(10),
	hash CHAR(32),
	KEY (source)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The analysed reviews (documents). content = review text (token source 0), pro_text/contra_text = the
-- pro and contra sections (token source 1 and 2). source = host of the url (or the platform name).
-- ugc..bookmarked, score_*, f1..f10 and the f*v values are the flags and values of general.Review.
CREATE TABLE review (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	title TEXT,
	content MEDIUMTEXT,
	pro_text TEXT,
	contra_text TEXT,
	neutral_text TEXT,
	date DATETIME NULL,
	url VARCHAR(2000),
	source VARCHAR(255),
	author VARCHAR(255),
	brand VARCHAR(255),
	product VARCHAR(255),
	rating FLOAT NULL,
	country VARCHAR(10),
	hash CHAR(32),
	ord INT NOT NULL DEFAULT 0,
	ugc TINYINT(1) NOT NULL DEFAULT 1,
	reviewed_ugc TINYINT(1) NOT NULL DEFAULT 0,
	ontopic TINYINT(1) NOT NULL DEFAULT 1,
	reviewed_ontopic TINYINT(1) NOT NULL DEFAULT 0,
	bookmarked TINYINT(1) NOT NULL DEFAULT 0,
	score_ugc FLOAT NOT NULL DEFAULT 0,
	score_ontopic FLOAT NOT NULL DEFAULT 0,
	f1 TINYINT(1) NOT NULL DEFAULT 0,
	f1v INT NULL,
	f2 TINYINT(1) NOT NULL DEFAULT 0,
	f2v INT NULL,
	f3 INT NULL,
	f4 TINYINT(1) NOT NULL DEFAULT 0,
	f4v INT NULL,
	f5 TINYINT(1) NOT NULL DEFAULT 0,
	f5v INT NULL,
	f6 TINYINT(1) NOT NULL DEFAULT 0,
	f6v FLOAT NULL,
	f7 TINYINT(1) NOT NULL DEFAULT 0,
	f7v FLOAT NULL,
	f8 TINYINT(1) NOT NULL DEFAULT 0,
	f8v INT NULL,
	f9 TINYINT(1) NOT NULL DEFAULT 0,
	f9v VARCHAR(255) NULL,
	f10 TINYINT(1) NOT NULL DEFAULT 0,
	KEY (date),
	KEY (source),
	KEY (author),
	KEY (product)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Further metadata of a review (name -> value), meta_long set = the value is a Long (e.g. epoch ms).
CREATE TABLE review_metadata (
	review_id INT NOT NULL,
	meta_key VARCHAR(100) NOT NULL,
	meta_value TEXT,
	meta_long BIGINT NULL,
	PRIMARY KEY (review_id, meta_key)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Sentences of a review: idx = position in the review, idx_start/idx_end = character offsets
-- (end exclusive) in the section given by source (0 text, 1 pro, 2 contra), sentiment in -1..1.
CREATE TABLE sentence (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	review_id INT NOT NULL,
	idx INT NOT NULL,
	source TINYINT NOT NULL DEFAULT 0,
	idx_start INT NOT NULL,
	idx_end INT NOT NULL,
	text TEXT,
	sentiment DOUBLE NOT NULL DEFAULT 0,
	KEY (review_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Nodes: concepts (nouns, one node per name and sentiment type PRO/CONTRA/NEUTRAL), drivers
-- (is_driver = 1: sentiment words driving a concept, type = their polarity), clusters (type CLUSTER)
-- and the brand root node (type BRAND). name = identifier (spaces as _), display_name may be NULL.
CREATE TABLE node (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(255) NOT NULL,
	display_name VARCHAR(255) NULL,
	type VARCHAR(20) NOT NULL,
	is_driver TINYINT(1) NOT NULL DEFAULT 0,
	negated TINYINT(1) NOT NULL DEFAULT 0,
	processed TINYINT(1) NOT NULL DEFAULT 0,
	UNIQUE KEY (name, type, is_driver, negated),
	KEY (type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Translations of the name of a node (lang = e.g. DE, idx = order of the alternatives).
CREATE TABLE node_translation (
	node_id INT NOT NULL,
	lang VARCHAR(10) NOT NULL,
	idx INT NOT NULL DEFAULT 0,
	text VARCHAR(255) NOT NULL,
	PRIMARY KEY (node_id, lang, idx)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Tokens (words) of the reviews: idx = position in the review, first_idx/last_idx = character offsets
-- (last exclusive) in the section given by source (0 text, 1 pro, 2 contra), pos = STTS tag,
-- sentiment -1..1 (drivers: their polarity, concepts: sign of the sum of their drivers), local_sentiment =
-- an override by a user for this token, node_id = the concept or driver node the token stands for,
-- relation_target = for a driver token, the concept token it drives.
CREATE TABLE token (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	review_id INT NOT NULL,
	sentence_id INT NOT NULL,
	idx INT NOT NULL,
	source TINYINT NOT NULL DEFAULT 0,
	first_idx INT NOT NULL,
	last_idx INT NOT NULL,
	surface VARCHAR(255) NOT NULL,
	baseform VARCHAR(255) NOT NULL,
	pos VARCHAR(10) NOT NULL,
	sentiment DOUBLE NOT NULL DEFAULT 0,
	local_sentiment DOUBLE NULL,
	node_id INT NULL,
	relation_target INT NULL,
	KEY (review_id),
	KEY (sentence_id),
	KEY (baseform),
	KEY (node_id),
	KEY (relation_target)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Driver relations: one row per occurrence of a driver driving a concept (type = PRO/CONTRA/NEUTRAL
-- of the phrase, negated = the driver was negated, rule_id = the extraction rule that found it, NULL: none).
CREATE TABLE driver_relation (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	driver_node_id INT NOT NULL,
	concept_node_id INT NOT NULL,
	type VARCHAR(20) NOT NULL,
	negated TINYINT(1) NOT NULL DEFAULT 0,
	review_id INT NOT NULL,
	sentence_id INT NOT NULL,
	driver_token_id INT NOT NULL,
	concept_token_id INT NOT NULL,
	rule_id INT NULL,
	KEY (driver_node_id),
	KEY (concept_node_id),
	KEY (review_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Nodes hidden from the maps (by name and type).
CREATE TABLE hidden_node (
	name VARCHAR(255) NOT NULL,
	type VARCHAR(20) NOT NULL,
	PRIMARY KEY (name, type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Components of a cluster (cluster_id = the node of type CLUSTER): kind CONCEPT (concept_name, type),
-- DRIVER (driver_name, type) or PHRASE (concept_name, driver_name, type = phrase sentiment).
CREATE TABLE cluster_component (
	cluster_id INT NOT NULL,
	kind VARCHAR(10) NOT NULL,
	concept_name VARCHAR(255) NOT NULL DEFAULT '',
	driver_name VARCHAR(255) NOT NULL DEFAULT '',
	type VARCHAR(20) NOT NULL,
	PRIMARY KEY (cluster_id, kind, concept_name, driver_name, type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- User sentiments of lemmata (lang_id from utils.LanguageUtils, schema_name = originating project).
CREATE TABLE sentiment_unigram_user (
	lemma VARCHAR(255) NOT NULL,
	lang_id INT NOT NULL,
	sentiment DOUBLE NOT NULL,
	schema_name VARCHAR(64),
	PRIMARY KEY (lemma, lang_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Lemmata whose sentiment is to be ignored.
CREATE TABLE sentiment_unigram_ignored (
	lemma VARCHAR(255) NOT NULL,
	lang_id INT NOT NULL,
	schema_name VARCHAR(64),
	PRIMARY KEY (lemma, lang_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- User sentiments of lemma pairs (lemma1 = driver, lemma2 = concept).
CREATE TABLE sentiment_bigram_user (
	lemma1 VARCHAR(255) NOT NULL,
	lemma2 VARCHAR(255) NOT NULL,
	lang_id INT NOT NULL,
	sentiment DOUBLE NOT NULL,
	schema_name VARCHAR(64),
	PRIMARY KEY (lemma1, lemma2, lang_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Lemma pairs whose sentiment is to be ignored.
CREATE TABLE sentiment_bigram_ignored (
	lemma1 VARCHAR(255) NOT NULL,
	lemma2 VARCHAR(255) NOT NULL,
	lang_id INT NOT NULL,
	schema_name VARCHAR(64),
	PRIMARY KEY (lemma1, lemma2, lang_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Driver/concept word pairs ignored in this project (after a driver relation was deleted).
CREATE TABLE sentiment_bigram_local_ignored (
	driver_name VARCHAR(255) NOT NULL,
	concept_name VARCHAR(255) NOT NULL,
	lang_id INT NOT NULL,
	PRIMARY KEY (driver_name, concept_name, lang_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Phrase dictionary: words joined by single blanks, with POS tag and language.
CREATE TABLE global_phrase (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	lang_id INT NOT NULL,
	words VARCHAR(500) NOT NULL,
	pos_tag VARCHAR(20),
	UNIQUE KEY (lang_id, words)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Draft extraction rules: rule = regex of POS tags, token_string = the phrase ("TODO: ...").
CREATE TABLE extraction_rule_draft (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	rule TEXT NOT NULL,
	token_string TEXT,
	created TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Tags (codes) for the review coding.
CREATE TABLE tag (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(255) NOT NULL UNIQUE,
	description TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Tags set on reviews: idx_start/idx_end = the marked text span (0, 0 = the whole review).
CREATE TABLE review_tag (
	review_id INT NOT NULL,
	tag_id INT NOT NULL,
	idx_start INT NOT NULL DEFAULT 0,
	idx_end INT NOT NULL DEFAULT 0,
	PRIMARY KEY (review_id, tag_id, idx_start, idx_end),
	KEY (tag_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Sources (hosts / platforms) of the documents, with a tag given by the user.
CREATE TABLE source (
	name VARCHAR(255) NOT NULL PRIMARY KEY,
	tag VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The ignored hosts of this project (the local list).
CREATE TABLE ignored_host (
	host VARCHAR(255) NOT NULL PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Stored datasets: json = the serialised filter tree (api.datasets.JsonDataset).
CREATE TABLE dataset (
	uuid CHAR(36) NOT NULL PRIMARY KEY,
	name VARCHAR(255) NOT NULL UNIQUE,
	description TEXT,
	json MEDIUMTEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
