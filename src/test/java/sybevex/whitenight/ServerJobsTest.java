/*
 * Runs the server-backed screens against the server's test data. The tests cover the animal list
 * with search and clearing, the animal card and its like toggle, the one-like-per-breed prompt and
 * closed voting. They also cover the current-group screen as the group changes, the winners list,
 * the most-liked list before and after voting closes, the participants list and an unreachable
 * server. Loads finish off the main thread, so each check polls with waitUntil, and editData calls
 * change the served data mid-test to steer later loads. Several tests pause, resume or destroy an
 * activity during a load to check that the screen recovers or closes its progress dialog.
 */
package sybevex.whitenight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends StubTest {

    /**
     * The row must hold a TextView under that id, or the cast fails the test.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Every adapter item must be a JSONObject, and getString throws if one lacks the field, which
     * fails the test.
     */
    static List<String> column(ListView list, String field) throws Exception {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.add(((JSONObject) list.getAdapter().getItem(i)).getString(field));
        }
        return values;
    }

    /**
     * The latest dialog must be an AndroidX AlertDialog; idling the main looper runs whatever the
     * click posted before the next assertion.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    ListAnimalsActivity loadedList() throws Exception {
        ListAnimalsActivity list = Robolectric.buildActivity(ListAnimalsActivity.class).setup().get();
        // Seven is the full list in the test data; waiting for the dialog as well ensures the load
        // has ended, not merely filled the adapter.
        waitUntil(() -> list.myListAnimals.getAdapter().getCount() == 7 && !list.pdGetData.isShowing());
        return list;
    }

    @Test
    public void animalListLoadsSearchNarrowsAndClearBringsAllBack() throws Exception {
        ListAnimalsActivity list = loadedList();
        // The expected order is the order in which rows arrive, which is not ascending NANIMAL:
        // 102 precedes 101.
        assertEquals(Arrays.asList("102", "101", "103", "104", "105", "106", "107"), column(list.myListAnimals, Column.NANIMAL));

        EditText search = list.findViewById(R.id.editText_searchQuery);
        search.setText("нива");
        // The search runs from the IME search action, and two of the seven rows match the term.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list.myListAnimals.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("102", "101"), column(list.myListAnimals, Column.NANIMAL));

        // Clearing the search must bring all seven rows back.
        list.findViewById(R.id.imageView_clear).performClick();
        waitUntil(() -> list.myListAnimals.getAdapter().getCount() == 7);
    }

    @Test
    public void rowOpensCardThatShowsAndTogglesThisUsersLike() throws Exception {
        // phone state granted, but the IMEI refused to the app as from Android 10
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With phone state granted but the IMEI read refused, the like below must still succeed,
        // so registration cannot depend on reading the IMEI.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        ListAnimalsActivity list = loadedList();
        View row = list.myListAnimals.getAdapter().getView(0, null, list.myListAnimals);
        row.findViewById(R.id.textView_all_animal_klichka).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(AnimalActivity.class.getName(), open.getComponent().getClassName());

        View card = cardOf(open);
        // The card shows the first list row's animal, with its NINV and breed taken from the test
        // data.
        assertEquals("2345", text(card, R.id.textView_ninv));
        assertEquals("Голштинская", text(card, R.id.textView_npor));
        View like = card.findViewById(R.id.imageView_animal_like);
        // The like tap waits until the card's dialogs have closed, so it does not land while the
        // card is still loading.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        like.performClick();
        // The like icon's tag holds the name of its shown state, so it is compared with
        // like_favorite and like_favorite_border.
        waitUntil(() -> like.getTag().equals(list.getString(R.string.like_favorite)));

        // a new card of the same animal asks the server and shows the like
        View again = cardOf(open).findViewById(R.id.imageView_animal_like);
        waitUntil(() -> again.getTag().equals(list.getString(R.string.like_favorite)));
        again.performClick();
        // A second tap, on the new card, removes the like and returns the icon to the border
        // state.
        waitUntil(() -> again.getTag().equals(list.getString(R.string.like_favorite_border)));
    }

    static View cardOf(Intent open) {
        // Each call builds a new AnimalActivity from the same intent, so its like state is fetched
        // again rather than carried over.
        ListView fields = Robolectric.buildActivity(AnimalActivity.class, open).setup().get().findViewById(R.id.myListData);
        return fields.getAdapter().getView(0, null, fields);
    }

    @Test
    public void secondLikeInOneBreedAsksFirstNamingTheEarlierAnimal() throws Exception {
        ListAnimalsActivity list = loadedList();
        ListView rows = list.myListAnimals;
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.imageView_all_animal_like).performClick();
        // listNanimal holds the animals this user has liked, as loaded by the list.
        waitUntil(() -> list.listNanimal.equals(Arrays.asList("102")));

        rows.getAdapter().getView(1, null, rows).findViewById(R.id.imageView_all_animal_like).performClick();
        // Liking 101 while 102 in the same breed is already liked first asks for confirmation,
        // naming the earlier animal by NINV and name between the two dialog strings.
        assertEquals(list.getString(R.string.dialog_like_part1) + " 2345 Ромашка " + list.getString(R.string.dialog_like_part2), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming moves the like: only 101 remains, and its row now shows the filled icon.
        waitUntil(() -> list.listNanimal.equals(Arrays.asList("101")));
        assertEquals(list.getString(R.string.like_favorite), rows.getAdapter().getView(1, null, rows).findViewById(R.id.imageView_all_animal_like).getTag());
    }

    @Test
    public void closedVotingShowsItsMessage() throws Exception {
        // With voting closed in the served data, a like tap shows the stopVoting message and
        // records nothing.
        editData("\"voting\": true", "\"voting\": false");
        ListAnimalsActivity list = loadedList();
        list.myListAnimals.getAdapter().getView(0, null, list.myListAnimals).findViewById(R.id.imageView_all_animal_like).performClick();
        waitUntil(() -> dialogMessage().equals(list.getString(R.string.stopVoting)));
        assertTrue(list.listNanimal.isEmpty());
    }

    @Test
    public void currentGroupReloadsWhenTheGroupChanges() throws Exception {
        ActivityController<CurrentGroupActivity> controller = Robolectric.buildActivity(CurrentGroupActivity.class).create().start().resume();
        CurrentGroupActivity group = controller.get();
        // paused and resumed while the first tick's load has not yet ended
        Thread.sleep(200);
        // Pausing and resuming while the first load runs must still end with the group's two
        // animals, 103 and 104.
        controller.pause().resume();
        waitUntil(() -> group.myListAnimals.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("103", "104"), column(group.myListAnimals, Column.NANIMAL));

        // the new group's list fails at first, and a later tick loads it
        editData("\"animals\"", "\"herd\"");
        editData("\"cur_gr\": \"2\"", "\"cur_gr\": \"w\"");
        // While the animals cannot be loaded, the screen shows the load-error toast and keeps
        // trying.
        waitUntil(() -> group.getString(R.string.msgErrLoadData).equals(ShadowToast.getTextOfLatestToast()));
        editData("\"herd\"", "\"animals\"");
        // Once the data is restored, a later reload shows the new group's four animals.
        waitUntil(() -> group.myListAnimals.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("102", "101", "104", "106"), column(group.myListAnimals, Column.NANIMAL));

        editData("\"cur_gr\": \"w\"", "\"cur_gr\": \"\"");
        // An empty current group shows errNullCurrentGroup in the empty-list text view instead of
        // rows.
        waitUntil(() -> group.textView_myListAnimalsNull.getVisibility() == View.VISIBLE);
        assertEquals(group.getString(R.string.errNullCurrentGroup), group.textView_myListAnimalsNull.getText().toString());
        controller.pause();
    }

    @Test
    public void winnersListShowsTheWinningGroup() throws Exception {
        // closed while its load runs, the screen takes its progress dialog along
        ActivityController<ListAnimalsWinActivity> closed = Robolectric.buildActivity(ListAnimalsWinActivity.class).create().start().resume();
        closed.pause().stop().destroy();
        assertFalse(closed.get().pdGetData.isShowing());

        ListAnimalsWinActivity win = Robolectric.buildActivity(ListAnimalsWinActivity.class).setup().get();
        waitUntil(() -> win.myListAnimals.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("101", "102", "104", "106"), column(win.myListAnimals, Column.NANIMAL));
    }

    @Test
    public void mostLikedShowVotingTextUntilVotingClosesThenWinnersWithCounts() throws Exception {
        ActivityController<ListPerfectAnimalsActivity> controller = Robolectric.buildActivity(ListPerfectAnimalsActivity.class).setup();
        ListPerfectAnimalsActivity liked = controller.get();
        // While voting is open, the screen shows the progressVoting text instead of rows.
        waitUntil(() -> liked.textView_myListDataNull.getText().toString().equals(liked.getString(R.string.progressVoting)));

        // votes of three users: 104 twice and 103 once in breed 1, 106 once in breed 30
        for (String[] vote : new String[][]{{"a", "104", "1"}, {"b", "104", "1"}, {"c", "103", "1"}, {"a", "106", "30"}}) {
            // Setting the stored user ID before each call makes postAsUser send the vote as that
            // user and skip registration.
            Utility.setUserId(liked, vote[0]);
            ServerRequest.setLikeAnimals(liked, vote[1], vote[2]);
        }
        editData("\"voting\": true", "\"voting\": false");
        // left and opened again while the first of the two loads runs
        controller.pause().resume().pause().resume();
        // The sleep lets the overlapping loads start before the test waits for the progress dialog
        // to close.
        Thread.sleep(500);
        waitUntil(() -> !liked.pdGetData.isShowing());
        ListView rows = liked.myListAnimals;
        // One winner per breed: 104 beats 103 in breed 1 with two likes to one, and 106 is alone
        // in breed 30; row 0 shows the count 2.
        assertEquals(Arrays.asList("104", "106"), column(rows, Column.NANIMAL));
        assertEquals("2", text(rows.getAdapter().getView(0, null, rows), R.id.textView_perfect_animal_countLike));
    }

    @Test
    public void participantsListHidesMissingPrizes() throws Exception {
        ActivityController<ParticipantsActivity> closed = Robolectric.buildActivity(ParticipantsActivity.class).create().start().resume();
        closed.pause().stop().destroy();
        assertFalse(closed.get().pdGetData.isShowing());

        ParticipantsActivity participants = Robolectric.buildActivity(ParticipantsActivity.class).setup().get();
        ListView rows = participants.myListDataParticipants;
        // Row 0 shows the owner name and its first-prize count.
        waitUntil(() -> rows.getAdapter().getCount() == 4);
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("АО «Нива»", text(first, R.id.textView_participants));
        assertEquals("3", text(first, R.id.textView_p1));
        View oneZero = rows.getAdapter().getView(2, null, rows);
        // Row 2's first count is hidden but keeps its space, while row 3 drops the whole prize
        // row.
        assertEquals(View.INVISIBLE, oneZero.findViewById(R.id.textView_p1).getVisibility());
        assertEquals(View.VISIBLE, oneZero.findViewById(R.id.textView_p2).getVisibility());
        assertEquals(View.GONE, rows.getAdapter().getView(3, null, rows).findViewById(R.id.layoutP12).getVisibility());
    }

    @Test
    public void unreachableServerShowsLoadErrorWithDetails() throws Exception {
        // With the server stopped, the connection fails and post returns the IOException text as
        // msgError.
        stub.stop();
        ListAnimalsActivity list = Robolectric.buildActivity(ListAnimalsActivity.class).setup().get();
        waitUntil(() -> dialogMessage().equals(list.getString(R.string.msgErrLoadData)));
        press(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button shows the error details, which carry the failed connection's
        // exception text.
        assertTrue(dialogMessage().contains("Connect"));
        assertEquals(View.VISIBLE, list.textView_myListAnimalsNull.getVisibility());
    }
}
