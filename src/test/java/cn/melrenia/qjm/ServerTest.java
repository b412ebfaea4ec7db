package cn.melrenia.qjm;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in server with the sample data, as the start does.
 */
public abstract class ServerTest {
    protected ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = Start.startServer("stubs/data.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A change to the sample data. */
    protected interface DataChange {
        void apply(JSONObject data) throws JSONException;
    }

    /** Restarts the server on the sample data as the change leaves it. */
    protected void restartWith(DataChange change) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        change.apply(data);
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = Start.startServer(file.toString());
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, new Intent(AppContext.getInstance(), screen).putExtras(extras)).setup().get();
    }

    /** The list's adapter once it holds count rows. */
    protected static RecyclerView.Adapter<?> list(Activity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.lvList);
        Start.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list.getAdapter();
    }

    /** Taps the row at the position as the list's click listener sees it. */
    protected static void tapRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.lvList);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    protected static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
