/*
 * Calls the canvas's private score and storage methods directly, on one MIDlet started once for
 * the class. The tests share that canvas, so each sets the tables it reads first. They cover
 * insertion into the five-place table, the strict high-score check, six-digit score formatting
 * with a cap, and loading the three records of the store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Host.menu();
    }

    static void insert(int score, String name) throws Exception {
        Host.call("insertScore", new Class[] {int.class, String.class}, score, name);
    }

    static void table(int[] scores, String[] names) throws Exception {
        assertArrayEquals(scores, (int[]) Host.get("topScores"));
        assertArrayEquals(names, (String[]) Host.get("topNames"));
    }

    @Test
    public void topScoreInsertion() throws Exception {
        Host.set("topScores", new int[] {500, 400, 300, 200, 100});
        Host.set("topNames", new String[] {"AAA", "BBB", "CCC", "DDD", "EEE"});
        // 250 would beat 200, but CCC already holds 300, so the table stays as it was.
        insert(250, "CCC");
        table(new int[] {500, 400, 300, 200, 100}, new String[] {"AAA", "BBB", "CCC", "DDD", "EEE"});
        // 450 beats CCC's own 300, so that entry goes; CCC moves up to second, and BBB slides down
        // into third.
        insert(450, "CCC");
        table(new int[] {500, 450, 400, 200, 100}, new String[] {"AAA", "CCC", "BBB", "DDD", "EEE"});
        // A tie with 400 places the new name ahead of the old one, and the last entry, 100, drops
        // off.
        insert(400, "FFF");
        table(new int[] {500, 450, 400, 400, 200}, new String[] {"AAA", "CCC", "FFF", "BBB", "DDD"});
        // 150 is below the lowest kept score, 200, so nothing changes.
        insert(150, "GGG");
        table(new int[] {500, 450, 400, 400, 200}, new String[] {"AAA", "CCC", "FFF", "BBB", "DDD"});
        // After these insertions the store's record 2 holds the same table.
        assertArrayEquals(new int[] {500, 450, 400, 400, 200}, (int[]) Host.storedTopScores()[0]);
    }

    @Test
    public void aTieWithTheLowestDoesNotQualify() throws Exception {
        Host.set("topScores", new int[] {500, 400, 300, 200, 100});
        Class[] types = {int.class};
        // 100 only ties the lowest score and does not qualify; 101 does.
        assertEquals(Boolean.FALSE, Host.call("isHighScore", types, 100));
        assertEquals(Boolean.TRUE, Host.call("isHighScore", types, 101));
    }

    @Test
    public void scoresArePaddedToSixDigitsAndCappedAt999999() throws Exception {
        Class[] types = {int.class, int.class};
        assertEquals("000042", Host.call("formatScore", types, 42, 6));
        assertEquals("123456", Host.call("formatScore", types, 123456, 6));
        // Seven digits are capped to 999999 rather than cut.
        assertEquals("999999", Host.call("formatScore", types, 1234567, 6));
    }

    @Test
    public void theStoresThreeRecordsAreReadBackInOrder() throws Exception {
        RecordStore store = RecordStore.openRecordStore("GameRecord", true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(false);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        bytes.reset();
        for (int i = 0; i < 5; i++) {
            out.writeInt(90 - i);
            out.writeUTF("N" + i);
        }
        store.setRecord(2, bytes.toByteArray(), 0, bytes.size());
        bytes.reset();
        out.writeInt(7);
        store.setRecord(3, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        // The three records come back as the sound setting, the two tables and the static level.
        Host.call("loadRecords", new Class[0]);
        assertEquals(Boolean.FALSE, Host.get("soundOn"));
        table(new int[] {90, 89, 88, 87, 86}, new String[] {"N0", "N1", "N2", "N3", "N4"});
        assertEquals(7, BallGameCanvas.level);
    }
}
