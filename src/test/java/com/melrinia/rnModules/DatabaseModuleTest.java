/*
 * Exercises DatabaseModule's four bridge methods against a word table that is created if needed
 * and emptied before every test. Every callback result goes into one queue, and next() takes
 * results in call order and fails after 10 seconds without one, so each step checks the previous
 * call before issuing the next.
 */
package com.melrinia.rnModules;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.JavaOnlyArray;
import com.melrinia.AppTest;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class DatabaseModuleTest extends AppTest {

    private DatabaseModule db;

    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(10);

    @Before
    public void createTable() throws Exception {
        db = module(DatabaseModule.class);
        db.execute("CREATE TABLE IF NOT EXISTS word (id INTEGER PRIMARY KEY, text TEXT)", new JavaOnlyArray(),
                args -> results.add(args[0]));
        // execute reports success as Boolean true and failure as false, through args[0].
        assertEquals(true, next());
        db.execute("DELETE FROM word", new JavaOnlyArray(), args -> results.add(args[0]));
        assertEquals(true, next());
    }

    private Object next() throws InterruptedException {
        Object result = results.poll(10, TimeUnit.SECONDS);
        if (result == null) {
            throw new AssertionError("no callback");
        }
        return result;
    }

    /**
     * Query rows come back as maps of column name to text, so even the integer id is the string
     * "1".
     */
    private static Map<String, Object> row(String id, String text) {
        Map<String, Object> row = new HashMap<>();
        row.put("id", id);
        row.put("text", text);
        return row;
    }

    @Test
    public void executeBindsValuesAndQueryReturnsRows() throws Exception {
        db.execute("INSERT INTO word (id, text) VALUES (?, ?)", JavaOnlyArray.of(1, "abandon"), args -> results.add(args[0]));
        assertEquals(true, next());
        db.query("SELECT id, text FROM word", args -> results.add(((JavaOnlyArray) args[0]).toArrayList()));
        assertEquals(Collections.singletonList(row("1", "abandon")), next());
    }

    @Test
    public void executeReportsBadSql() throws Exception {
        db.execute("INSERT INTO nowhere VALUES (1)", new JavaOnlyArray(), args -> results.add(args[0]));
        assertEquals(false, next());
    }

    @Test
    public void batchExecuteAppliesAllOrNone() throws Exception {
        db.batchExecute(JavaOnlyArray.of("INSERT INTO word VALUES (1, 'a')", "INSERT INTO word VALUES (2, 'b')"),
                args -> results.add(args[0]));
        assertEquals(true, next());
        // Id 1 already exists, so the second insert fails; the count of 2 below shows the first
        // insert of this batch was undone too.
        db.batchExecute(JavaOnlyArray.of("INSERT INTO word VALUES (3, 'c')", "INSERT INTO word VALUES (1, 'dup')"),
                args -> results.add(args[0]));
        assertEquals(false, next());
        db.query("SELECT id FROM word ORDER BY id", args -> results.add(((JavaOnlyArray) args[0]).size()));
        assertEquals(2, next());
    }

    @Test
    public void batchQueryReturnsOneArrayPerStatementThatRan() throws Exception {
        db.execute("INSERT INTO word VALUES (1, 'a')", new JavaOnlyArray(), args -> results.add(args[0]));
        assertEquals(true, next());
        db.batchQuery(JavaOnlyArray.of("SELECT text FROM word", "SELECT * FROM nowhere", "SELECT count(*) AS n FROM word"),
                args -> results.add(((JavaOnlyArray) args[0]).toArrayList()));
        // The statement against the missing table is dropped from the result rather than given an
        // empty array, so three statements yield two arrays, and count(*) also comes back as text.
        List<Object> expected = Arrays.asList(Collections.singletonList(Collections.singletonMap("text", "a")),
                Collections.singletonList(Collections.singletonMap("n", "1")));
        assertEquals(expected, next());
    }
}
