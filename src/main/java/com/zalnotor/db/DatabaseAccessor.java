/*
 * Wraps one open SQLiteDatabase with query helpers for the dictionary and the user tables. Loading
 * the data file builds each word's encrypted tag from ot_en ids, and updateWord rebuilds the
 * other_en index from the main meaning and expanded tag, so other-language lookups, suggestions
 * and quizzes follow every edit. Lookups decrypt and expand tags back into meanings and record
 * found words in a history trimmed to a size limit. User data is written as JSON for backup and
 * restored in one transaction, with added words replayed before the history and study-plan rows
 * that refer to them.
 */
package com.zalnotor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zalnotor.utils.Constants;
import com.zalnotor.utils.EncryptionUtils;
import com.zalnotor.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the dictionary database: the words with their meanings, and the user's
 * history, study plan, scores and added words.
 * <p>
 * A word's tag is the encrypted JSON [[psId, otEnId, ...], ...]; each ot_en row holds one
 * other-language meaning with the encrypted JSON list of its English words, where "" stands for
 * the word itself. other_en indexes each other-language meaning to its English words.
 */
public class DatabaseAccessor {

    /**
     * Tables backed up as [word, add_time] rows; names ending in "_other" are keyed by word, the
     * others by serial, which restore looks up again from the word.
     */
    private static final String[] USER_TABLES = {"history", "history_other", "study_plan", "study_plan_other"};

    private final SQLiteDatabase db;

    public DatabaseAccessor(Context context) throws Exception {
        // Opens the file that DatabaseHelper locates, read-write; the caller owns the handle and
        // must call closeDB.
        this(SQLiteDatabase.openDatabase(DatabaseHelper.getDatabaseFile(context).getPath(), null, SQLiteDatabase.OPEN_READWRITE));
    }

    DatabaseAccessor(SQLiteDatabase db) {
        this.db = db;
    }

    public void closeDB() {
        db.close();
    }

    void createDictionaryTables() {
        db.execSQL("CREATE TABLE ps (id INTEGER PRIMARY KEY, name TEXT)");
        // Words are stored upper-case and unique, which lets addWord use INSERT OR IGNORE and then
        // look up the serial; is_user 1 marks words the user added.
        db.execSQL("CREATE TABLE words (serial INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT UNIQUE, phonetics TEXT, meaning TEXT, tag TEXT,"
                + " examples TEXT, antonyms TEXT, definition TEXT, is_user INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE ot_en (id INTEGER PRIMARY KEY AUTOINCREMENT, meaning TEXT, eng TEXT)");
        // other_en has no key: updateWord deletes a word's rows by serial and inserts them again,
        // and the index on other serves lookups by other-language word.
        db.execSQL("CREATE TABLE other_en (other TEXT, eng TEXT, serial INTEGER)");
        db.execSQL("CREATE INDEX other_en_other ON other_en (other)");
        db.execSQL("CREATE TABLE other_words (word TEXT PRIMARY KEY)");
    }

    /**
     * Creates the user's tables where they are missing.
     */
    public void createTablesAndPorcess() {
        // IF NOT EXISTS lets this run on every open without touching existing user data.
        db.execSQL("CREATE TABLE IF NOT EXISTS history (serial INTEGER PRIMARY KEY, word TEXT, add_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS history_other (word TEXT PRIMARY KEY, add_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS study_plan (serial INTEGER PRIMARY KEY, word TEXT, add_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS study_plan_other (word TEXT PRIMARY KEY, add_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS scores (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, score INTEGER, type INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS user_words (word TEXT PRIMARY KEY, data TEXT)");
    }

    void addPartOfSpeech(int id, String name) {
        db.execSQL("INSERT INTO ps (id, name) VALUES (?, ?)", new Object[]{id, name});
    }

    /**
     * Adds a line of the data file: word, phonetics, main meaning, meanings, examples, antonyms,
     * definition (see the header of assets/dictionary.txt).
     */
    void addDictionaryWord(String[] cols) throws Exception {
        // addWord creates the row with is_user 1 and returns its serial; the update below sets
        // is_user back to 0 because this word comes from the data file.
        String serial = addWord(cols[0]);
        db.execSQL("UPDATE words SET phonetics = ?, examples = ?, antonyms = ?, definition = ?, is_user = 0 WHERE serial = ?",
                new Object[]{cols[1], cols[4], cols[5], cols[6], serial});
        JSONArray tag = new JSONArray();
        List<String> otherWords = new ArrayList<>();
        otherWords.add(cols[2]);
        // cols[3] holds groups split by "|", each "ps=meaning;meaning", and each meaning is
        // "other,english,english". For example, "noun=a,X;b" gives [psId(noun), id of (a,
        // ["","X"]), id of (b, [""])].
        for (String group : cols[3].split("\\|")) {
            String[] psAndMeanings = group.split("=", 2);
            JSONArray ids = new JSONArray().put(psId(psAndMeanings[0]));
            for (String meaning : psAndMeanings[1].split(";")) {
                String[] parts = meaning.split(",");
                JSONArray english = new JSONArray().put("");
                for (int i = 1; i < parts.length; i++) {
                    english.put(parts[i]);
                }
                // getOtEnId reuses a row whose meaning and encrypted text match exactly, and
                // otherwise inserts one.
                ids.put(getOtEnId(parts[0], EncryptionUtils.encrypt(english.toString().getBytes())));
                otherWords.add(parts[0]);
            }
            tag.put(ids);
        }
        // Writes the main meaning and tag and rebuilds this word's other_en rows; the other words
        // then feed other-language suggestions.
        updateWord(serial, cols[2], EncryptionUtils.encrypt(tag.toString().getBytes()));
        addWordsInOtherWordsTable(otherWords);
    }

    public void initTypeMapping(SparseArray<String> idsToPs, Map<String, Integer> psToIds, List<String> psValues, List<Integer> psIds) {
        // Fills all four outputs in ascending id order, so psValues.get(i) and psIds.get(i)
        // describe the same part of speech.
        for (String[] row : query("SELECT id, name FROM ps ORDER BY id")) {
            int id = Integer.parseInt(row[0]);
            idsToPs.put(id, row[1]);
            psToIds.put(row[1], id);
            psValues.add(row[1]);
            psIds.add(id);
        }
    }

    /**
     * @return [serial, main meaning, phonetics, meanings by part of speech as JSON
     * [[psId, [meaning, english...], ...], ...], examples, antonyms, definition, word], with the
     * parts that are switched off as null; null when the word is not in the dictionary.
     */
    public String[] getDataFromWord(String word, boolean showPhonetics, boolean showAntonyms, boolean showExample, boolean showDef) throws Exception {
        List<String[]> rows = query("SELECT serial, meaning, phonetics, tag, examples, antonyms, definition, word FROM words WHERE word = ?",
                word.trim().toUpperCase());
        if (rows.isEmpty()) {
            return null;
        }
        String[] data = rows.get(0);
        data[2] = showPhonetics ? data[2] : null;
        // The stored tag is replaced by its expanded JSON; a word without a tag keeps null here.
        data[3] = data[3] == null ? null : expandTag(data[3]).toString();
        data[4] = showExample ? data[4] : null;
        data[5] = showAntonyms ? data[5] : null;
        data[6] = showDef ? data[6] : null;
        return data;
    }

    private JSONArray expandTag(String tag) throws Exception {
        // Each group is [psId, otEnId...]; each id is replaced by [meaning, english...] from its
        // ot_en row, with "" entries kept, and an id with no row is dropped. For example, [[1,7]]
        // with row 7 = (a, ["","X"]) becomes [[1,["a","","X"]]].
        JSONArray groups = new JSONArray(EncryptionUtils.decrypt(tag));
        JSONArray expanded = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            JSONArray group = groups.getJSONArray(i);
            JSONArray out = new JSONArray().put(group.getInt(0));
            for (int j = 1; j < group.length(); j++) {
                for (String[] row : query("SELECT meaning, eng FROM ot_en WHERE id = ?", group.getString(j))) {
                    JSONArray meaning = new JSONArray().put(row[0]);
                    JSONArray english = new JSONArray(EncryptionUtils.decrypt(row[1]));
                    for (int k = 0; k < english.length(); k++) {
                        meaning.put(english.getString(k));
                    }
                    out.put(meaning);
                }
            }
            expanded.put(out);
        }
        return expanded;
    }

    /**
     * @return the main meaning, then each other meaning once, of data from getDataFromWord.
     */
    public static List<String> getMeanings(String[] data) throws Exception {
        List<String> meanings = new ArrayList<>();
        // The main meaning comes first; a later meaning equal to one already listed is skipped, so
        // a meaning shared by two parts of speech appears once.
        meanings.add(data[1]);
        if (data[3] != null) {
            JSONArray groups = new JSONArray(data[3]);
            for (int i = 0; i < groups.length(); i++) {
                // j starts at 1 because element 0 of each group is the part-of-speech id.
                for (int j = 1; j < groups.getJSONArray(i).length(); j++) {
                    String meaning = groups.getJSONArray(i).getJSONArray(j).getString(0);
                    if (!meanings.contains(meaning)) {
                        meanings.add(meaning);
                    }
                }
            }
        }
        return meanings;
    }

    /**
     * @return [word, main meaning, other meanings...], empty when the word is not found; a found
     * word goes into the history.
     */
    public JSONArray getDataFromWordForPopup(String word, int maxHistoryEntries) throws Exception {
        JSONArray result = new JSONArray();
        String[] data = getDataFromWord(word, false, false, false, false);
        if (data == null) {
            return result;
        }
        // data[7] is the stored upper-case word, shown in initCap form of its lower case.
        result.put(Utils.initCap(data[7].toLowerCase()));
        for (String meaning : getMeanings(data)) {
            result.put(meaning);
        }
        // Only a found word reaches this step, so a miss leaves the history unchanged.
        addToHistory(data[0], Utils.initCap(data[7].toLowerCase()), System.currentTimeMillis(), maxHistoryEntries);
        return result;
    }

    /**
     * @return [word, English words...], empty when the word is not found; a found word goes into
     * the other-language history.
     */
    public JSONArray getDataFromOtherWordForPopup(String word, int maxHistoryEntries) {
        JSONArray result = new JSONArray();
        List<String> english = getEnglishWords(word.trim());
        if (english.isEmpty()) {
            return result;
        }
        result.put(word.trim());
        for (String eng : english) {
            result.put(eng);
        }
        addToHistoryOther(word.trim(), System.currentTimeMillis(), maxHistoryEntries);
        return result;
    }

    private List<String> getEnglishWords(String otherWord) {
        List<String> english = new ArrayList<>();
        // DISTINCT gives each English word once, ordered by rowid, which follows the order in
        // which updateWord inserted them.
        for (String[] row : query("SELECT DISTINCT eng FROM other_en WHERE other = ? ORDER BY rowid", otherWord)) {
            english.add(Utils.initCap(row[0].toLowerCase()));
        }
        return english;
    }

    /**
     * Words that start with the prefix, English ones or the other language's, at most limit.
     */
    public List<String> getSuggestions(String prefix, int limit, boolean isEnglish, boolean withAddedWords) {
        List<String> suggestions = new ArrayList<>();
        // English prefixes are matched upper-cased; the second bound value '1' admits user-added
        // words, while '0' keeps only data-file words.
        List<String[]> rows = isEnglish
                ? query("SELECT word FROM words WHERE word LIKE ? AND (is_user = 0 OR ? = '1') ORDER BY word LIMIT ?",
                prefix.trim().toUpperCase() + "%", withAddedWords ? "1" : "0", String.valueOf(limit))
                : query("SELECT word FROM other_words WHERE word LIKE ? ORDER BY word LIMIT ?", prefix.trim() + "%", String.valueOf(limit));
        for (String[] row : rows) {
            // Other-language words come back as stored; English ones in initCap form.
            suggestions.add(isEnglish ? Utils.initCap(row[0].toLowerCase()) : row[0]);
        }
        return suggestions;
    }

    /**
     * @return [word, main meaning] of a word picked at random.
     */
    public String[] getRandomWord() {
        List<String[]> rows = query("SELECT word, meaning FROM words WHERE meaning IS NOT NULL ORDER BY RANDOM() LIMIT 1");
        return rows.isEmpty() ? null : new String[]{Utils.initCap(rows.get(0)[0].toLowerCase()), rows.get(0)[1]};
    }

    public void addToHistory(String serial, String word, long time, int maxEntries) {
        // serial is the key, so looking a word up again replaces its time instead of adding a row.
        db.execSQL("INSERT OR REPLACE INTO history (serial, word, add_time) VALUES (?, ?, ?)", new Object[]{serial, word, time});
        // Keeps only the maxEntries newest rows by add_time; for example, with a limit of 50 and
        // 51 rows, the oldest one is deleted.
        db.execSQL("DELETE FROM history WHERE serial NOT IN (SELECT serial FROM history ORDER BY add_time DESC LIMIT ?)", new Object[]{maxEntries});
    }

    private void addToHistoryOther(String word, long time, int maxEntries) {
        db.execSQL("INSERT OR REPLACE INTO history_other (word, add_time) VALUES (?, ?)", new Object[]{word, time});
        db.execSQL("DELETE FROM history_other WHERE word NOT IN (SELECT word FROM history_other ORDER BY add_time DESC LIMIT ?)", new Object[]{maxEntries});
    }

    /**
     * @return rows [serial, word, main meaning, add_time] in the given order ("add_time DESC" or
     * "word ASC").
     */
    public List<String[]> getHistoryWidthWord(String ordering) {
        // ordering is put into the SQL text unbound, so callers pass a column ordering such as
        // "add_time DESC"; the LEFT JOIN keeps a history row whose word has no match in words,
        // with a null meaning.
        return query("SELECT * FROM (SELECT h.serial, h.word AS word, w.meaning, h.add_time AS add_time FROM history h"
                + " LEFT JOIN words w ON w.serial = h.serial) ORDER BY " + ordering);
    }

    public List<String[]> getStudyPlanWidthWord(String ordering) {
        return query("SELECT * FROM (SELECT s.serial, s.word AS word, w.meaning, s.add_time AS add_time FROM study_plan s"
                + " LEFT JOIN words w ON w.serial = s.serial) ORDER BY " + ordering);
    }

    /**
     * @return rows [word, English words, word, add_time] in the given order.
     */
    public List<String[]> getHistoryOtherWidthWord(String ordering) {
        return getOtherList("history_other", ordering);
    }

    public List<String[]> getStudyPlanOtherWidthWord(String ordering) {
        return getOtherList("study_plan_other", ordering);
    }

    private List<String[]> getOtherList(String table, String ordering) {
        List<String[]> rows = new ArrayList<>();
        for (String[] row : query("SELECT word, add_time FROM " + table + " ORDER BY " + ordering)) {
            // Shaped like the English rows, [key, meanings, word, time], with the word as key and
            // its English words joined by ", ".
            rows.add(new String[]{row[0], TextUtils.join(", ", getEnglishWords(row[0])), row[0], row[1]});
        }
        return rows;
    }

    public void removeFromHistory(List<String> serials) {
        delete("history", "serial", serials);
    }

    public void removeFromHistoryOther(List<String> words) {
        delete("history_other", "word", words);
    }

    public void removeFromStudyPlan(List<String> serials) {
        delete("study_plan", "serial", serials);
    }

    public void removeFromStudyPlan(String serial) {
        removeFromStudyPlan(Collections.singletonList(serial));
    }

    public void removeFromStudyPlanOther(List<String> words) {
        delete("study_plan_other", "word", words);
    }

    private void delete(String table, String column, List<String> keys) {
        for (String key : keys) {
            // Runs one DELETE per key; an empty list deletes nothing.
            db.delete(table, column + " = ?", new String[]{key});
        }
    }

    public void addToStudyPlan(String serial, String word, long time) {
        // INSERT OR REPLACE refreshes add_time for a word already in the plan; unlike the history,
        // the study plan is not trimmed.
        db.execSQL("INSERT OR REPLACE INTO study_plan (serial, word, add_time) VALUES (?, ?, ?)", new Object[]{serial, word, time});
    }

    public void addToStudyPlanOther(String word, long time) {
        db.execSQL("INSERT OR REPLACE INTO study_plan_other (word, add_time) VALUES (?, ?)", new Object[]{word, time});
    }

    public boolean isInStudyPlan(String serial) {
        return !query("SELECT serial FROM study_plan WHERE serial = ?", serial).isEmpty();
    }

    public boolean isInStudyPlanOther(String word) {
        return !query("SELECT word FROM study_plan_other WHERE word = ?", word).isEmpty();
    }

    /**
     * Picks up to count questions from the words of the given kind (McqViewController.TYPE_*:
     * 1 all words, 2 and 3 the English study plan and history, 4 and 5 the other-language ones).
     *
     * @return for each question [serial, three wrong serials] and, for the other-language kinds,
     * the other-language word asked.
     */
    public List<String[]> getMcqData(int wordType, int count) {
        List<String[]> candidates;
        switch (wordType) {
            case 2:
                candidates = query("SELECT serial FROM study_plan ORDER BY RANDOM()");
                break;
            case 3:
                candidates = query("SELECT serial FROM history ORDER BY RANDOM()");
                break;
            case 4:
                // GROUP BY keeps one row per other-language word, with the serial of one English
                // word it maps to; a word with no other_en row drops out of the join.
                candidates = query("SELECT o.serial, s.word FROM study_plan_other s JOIN other_en o ON o.other = s.word GROUP BY s.word ORDER BY RANDOM()");
                break;
            case 5:
                candidates = query("SELECT o.serial, h.word FROM history_other h JOIN other_en o ON o.other = h.word GROUP BY h.word ORDER BY RANDOM()");
                break;
            default:
                // Any type other than 2 to 5 draws from all words that have a main meaning.
                candidates = query("SELECT serial FROM words WHERE meaning IS NOT NULL ORDER BY RANDOM()");
                break;
        }
        List<String[]> questions = new ArrayList<>();
        for (String[] candidate : candidates) {
            // Stops at count questions; fewer come back when too few candidates have three wrong
            // options.
            if (questions.size() >= count) {
                break;
            }
            // Picks three other words whose main meaning differs from the answer's, so no wrong
            // option has the right main meaning.
            List<String[]> wrong = query("SELECT serial FROM words WHERE serial != ? AND meaning IS NOT NULL"
                    + " AND meaning != (SELECT meaning FROM words WHERE serial = ?) ORDER BY RANDOM() LIMIT 3", candidate[0], candidate[0]);
            // A candidate is skipped when fewer than three such words exist.
            if (wrong.size() == 3) {
                questions.add(candidate.length > 1
                        ? new String[]{candidate[0], wrong.get(0)[0], wrong.get(1)[0], wrong.get(2)[0], candidate[1]}
                        : new String[]{candidate[0], wrong.get(0)[0], wrong.get(1)[0], wrong.get(2)[0]});
            }
        }
        return questions;
    }

    public McqData getMcqData(String[] ids, boolean isEnToOther, int wordType) {
        String[] english = new String[4];
        String[] other = new String[4];
        for (int i = 0; i < 4; i++) {
            // Each of the first four ids must name an existing word, since get(0) throws on an
            // empty result.
            String[] row = query("SELECT word, meaning FROM words WHERE serial = ?", ids[i]).get(0);
            english[i] = Utils.initCap(row[0].toLowerCase());
            other[i] = row[1];
        }
        if (ids.length > 4) {
            // For the other-language kinds, the asked word replaces the answer's main meaning; for
            // example, ids [s, a, b, c, "x"] give other[0] = "x".
            other[0] = ids[4];
        }
        // isEnToOther uses the English words as the question and the main meanings as the answers,
        // and the reverse otherwise; index 0 always holds the right pair.
        String[] question = isEnToOther ? english : other;
        String[] answers = isEnToOther ? other : english;
        return new McqData(ids[0], question[0], answers[0], new String[]{answers[1], answers[2], answers[3]}, isInStudyPlan(ids[0]));
    }

    public void saveScore(String name, int score, int type, long time) {
        db.execSQL("INSERT INTO scores (name, score, type, time) VALUES (?, ?, ?, ?)", new Object[]{name, score, type, time});
    }

    /**
     * @return rows [id, time, name, score, type, "0"], newest first.
     */
    public List<String[]> getScores() {
        // The '0' is a constant sixth column, the same in every row.
        return query("SELECT id, time, name, score, type, '0' FROM scores ORDER BY time DESC");
    }

    public void deleteScores() {
        db.delete("scores", null, null);
    }

    public void deleteScores(List<String> ids) {
        delete("scores", "id", ids);
    }

    /**
     * @return the id of the ot_en row with this meaning and encrypted English list, added when
     * there is none.
     */
    public long getOtEnId(String meaning, String encryptedEnglish) {
        List<String[]> rows = query("SELECT id FROM ot_en WHERE meaning = ? AND eng = ?", meaning, encryptedEnglish);
        // Reuses a row only when both the meaning and the encrypted text match exactly.
        if (!rows.isEmpty()) {
            return Long.parseLong(rows.get(0)[0]);
        }
        ContentValues values = new ContentValues();
        values.put("meaning", meaning);
        values.put("eng", encryptedEnglish);
        // insertOrThrow returns the new AUTOINCREMENT id and throws if the insert fails.
        return db.insertOrThrow("ot_en", null, values);
    }

    /**
     * Adds an English word added by the user.
     *
     * @return its serial; the serial it has when it is there already.
     */
    public String addWord(String word) {
        String upper = word.trim().toUpperCase();
        // OR IGNORE leaves an existing word, including its is_user flag, unchanged; the SELECT
        // then finds the old or new row.
        db.execSQL("INSERT OR IGNORE INTO words (word, is_user) VALUES (?, 1)", new Object[]{upper});
        return query("SELECT serial FROM words WHERE word = ?", upper).get(0)[0];
    }

    public void addWord(String serial, String mainMeaning, String tag) throws Exception {
        updateWord(serial, mainMeaning, tag);
    }

    /**
     * Sets a word's main meaning and tag, and indexes its meanings for the other-language
     * lookups.
     */
    public void updateWord(String serial, String mainMeaning, String tag) throws Exception {
        db.execSQL("UPDATE words SET meaning = ?, tag = ? WHERE serial = ?", new Object[]{mainMeaning, tag, serial});
        // Clears the word's index rows before rebuilding them, so repeated updates do not pile up
        // duplicates.
        db.execSQL("DELETE FROM other_en WHERE serial = ?", new Object[]{serial});
        String word = query("SELECT word FROM words WHERE serial = ?", serial).get(0)[0];
        // The main meaning always maps back to the word itself.
        addOtherEnglish(mainMeaning, word, serial);
        if (tag != null) {
            JSONArray groups = expandTag(tag);
            for (int i = 0; i < groups.length(); i++) {
                for (int j = 1; j < groups.getJSONArray(i).length(); j++) {
                    JSONArray meaning = groups.getJSONArray(i).getJSONArray(j);
                    // The max with 2 runs the loop at least once: a meaning with no English words,
                    // [m], maps m to the word because optString gives "" for a missing index. For
                    // example, ["a","","X"] adds (a, word) and (a, X).
                    for (int k = 1; k < Math.max(meaning.length(), 2); k++) {
                        addOtherEnglish(meaning.getString(0), "".equals(meaning.optString(k)) ? word : meaning.getString(k), serial);
                    }
                }
            }
        }
    }

    private void addOtherEnglish(String other, String english, String serial) {
        db.execSQL("INSERT INTO other_en (other, eng, serial) VALUES (?, ?, ?)", new Object[]{other, english, serial});
    }

    public void addWordsInOtherWordsTable(List<String> otherWords) {
        for (String word : otherWords) {
            db.execSQL("INSERT OR IGNORE INTO other_words (word) VALUES (?)", new Object[]{word});
        }
    }

    /**
     * Keeps a word that the user added or edited, as {"m": main meaning, "o": [{"k": part of
     * speech, "v": [[meaning, english...], ...]}, ...]}, for the backup.
     */
    public void addUserWord(String word, String json) {
        db.execSQL("INSERT OR REPLACE INTO user_words (word, data) VALUES (?, ?)", new Object[]{word, json});
    }

    /**
     * Adds or edits a word from its user-word record, as AddWordsDetailsViewController saves it.
     */
    private void applyUserWord(String word, String json) throws Exception {
        JSONObject record = new JSONObject(json);
        // Each group's "k" is looked up by name through psId, which throws when the name is not in
        // ps.
        JSONArray groups = record.getJSONArray("o");
        JSONArray tag = new JSONArray();
        List<String> otherWords = new ArrayList<>();
        otherWords.add(record.getString("m"));
        for (int i = 0; i < groups.length(); i++) {
            JSONArray meanings = groups.getJSONObject(i).getJSONArray("v");
            JSONArray ids = new JSONArray().put(psId(groups.getJSONObject(i).getString("k")));
            for (int j = 0; j < meanings.length(); j++) {
                JSONArray english = new JSONArray();
                for (int k = 1; k < meanings.getJSONArray(j).length(); k++) {
                    // English words are stored upper-case here, and no "" entry is added, unlike
                    // addDictionaryWord.
                    english.put(meanings.getJSONArray(j).getString(k).toUpperCase());
                }
                ids.put(getOtEnId(meanings.getJSONArray(j).getString(0), EncryptionUtils.encrypt(english.toString().getBytes())));
                otherWords.add(meanings.getJSONArray(j).getString(0));
            }
            tag.put(ids);
        }
        // A record with no groups stores a null tag, so only the main meaning is indexed; the
        // record is then kept in user_words for the next backup.
        updateWord(addWord(word), record.getString("m"), tag.length() > 0 ? EncryptionUtils.encrypt(tag.toString().getBytes()) : null);
        addWordsInOtherWordsTable(otherWords);
        addUserWord(word, json);
    }

    private int psId(String name) {
        // Throws when the name is not in ps, because get(0) has no row to return.
        return Integer.parseInt(query("SELECT id FROM ps WHERE name = ?", name).get(0)[0]);
    }

    /**
     * @return the user's data: history, study plan, scores and added words, as JSON text; null
     * when it cannot be read.
     */
    public byte[] getBackupBytes() {
        try {
            JSONObject backup = new JSONObject();
            for (String table : USER_TABLES) {
                // History and study-plan rows are saved by word rather than serial; restore looks
                // the serial up again from the word.
                backup.put(table, toJson(query("SELECT word, add_time FROM " + table)));
            }
            backup.put("scores", toJson(query("SELECT name, score, type, time FROM scores")));
            backup.put("user_words", toJson(query("SELECT word, data FROM user_words")));
            // Both this method and restore use UTF-8, so non-ASCII words survive the round trip.
            return backup.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    byte[] getUserWordsBytes() {
        return toJson(query("SELECT word, data FROM user_words")).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONArray toJson(List<String[]> rows) {
        JSONArray array = new JSONArray();
        for (String[] row : rows) {
            JSONArray item = new JSONArray();
            for (String value : row) {
                item.put(value);
            }
            array.put(item);
        }
        return array;
    }

    /**
     * Brings back the user's data from getBackupBytes' text; a text that is not such a backup
     * throws before anything changes.
     */
    public void restore(Context context, byte[] bytes) throws Exception {
        // Every top-level array is read before the transaction begins, so a missing key throws
        // before any row changes.
        JSONObject backup = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        JSONArray userWords = backup.getJSONArray("user_words");
        JSONArray scores = backup.getJSONArray("scores");
        JSONArray[] lists = new JSONArray[USER_TABLES.length];
        for (int i = 0; i < USER_TABLES.length; i++) {
            lists[i] = backup.getJSONArray(USER_TABLES[i]);
        }
        // Everything below runs in one transaction; an exception skips setTransactionSuccessful,
        // and endTransaction then rolls all of it back.
        db.beginTransaction();
        try {
            // User words come first, so the serial lookups below can find words the user added.
            applyUserWords(userWords);
            for (int i = 0; i < USER_TABLES.length; i++) {
                for (int j = 0; j < lists[i].length(); j++) {
                    String word = lists[i].getJSONArray(j).getString(0);
                    long time = lists[i].getJSONArray(j).getLong(1);
                    if (USER_TABLES[i].endsWith("_other")) {
                        db.execSQL("INSERT OR REPLACE INTO " + USER_TABLES[i] + " (word, add_time) VALUES (?, ?)", new Object[]{word, time});
                    } else {
                        // English rows get their serial from the current words table; a word that
                        // is not there is skipped.
                        List<String[]> serial = query("SELECT serial FROM words WHERE word = ?", word.toUpperCase());
                        if (!serial.isEmpty()) {
                            db.execSQL("INSERT OR REPLACE INTO " + USER_TABLES[i] + " (serial, word, add_time) VALUES (?, ?, ?)",
                                    new Object[]{serial.get(0)[0], word, time});
                        }
                    }
                }
            }
            for (int i = 0; i < scores.length(); i++) {
                JSONArray score = scores.getJSONArray(i);
                // A score counts as present when a row with the same name and time exists, so
                // restoring the same backup twice adds no duplicate scores.
                if (query("SELECT id FROM scores WHERE name = ? AND time = ?", score.getString(0), score.getString(3)).isEmpty()) {
                    saveScore(score.getString(0), score.getInt(1), score.getInt(2), score.getLong(3));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void applyUserWords(JSONArray userWords) throws Exception {
        for (int i = 0; i < userWords.length(); i++) {
            applyUserWord(userWords.getJSONArray(i).getString(0), userWords.getJSONArray(i).getString(1));
        }
    }

    /**
     * Adds the words that DatabaseHelper.backupInFile kept from an older database.
     */
    public void loadWordFromFile(Context context) throws Exception {
        File file = context.getDatabasePath(Constants.ADDED_WORD_FILE_NAME);
        if (file.exists()) {
            applyUserWords(new JSONArray(new String(read(file), StandardCharsets.UTF_8)));
            // The file is deleted only after all words are applied; an exception leaves it in
            // place.
            file.delete();
        }
    }

    /**
     * Restores a backup file that DatabaseHelper.backupInFile wrote, then deletes it.
     */
    public void restoreFile(Context context, File file) throws Exception {
        if (file.exists()) {
            restore(context, read(file));
            // Deleted only after restore returns, so a failed restore keeps the file.
            file.delete();
        }
    }

    private static byte[] read(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            while (off < bytes.length) {
                // Loops because one read call may return fewer bytes than requested.
                off += in.read(bytes, off, bytes.length - off);
            }
            return bytes;
        }
    }

    private List<String[]> query(String sql, String... args) {
        List<String[]> rows = new ArrayList<>();
        // Arguments are bound as strings, and try-with-resources closes the cursor even when
        // reading throws.
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // Every column is read with getString, so numbers come back as text and SQL
                    // NULL as null.
                    row[i] = cursor.getString(i);
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
