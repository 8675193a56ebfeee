/*
 * Starts the app under Robolectric the way a device launcher would and records what it showed. A
 * class-level setup starts the replacement web service once. The test then resolves the launcher
 * activity from the package manager, takes it through its lifecycle until visible and drains the
 * main looper. It prints the visible view tree and renders the decor view into a PNG.
 */
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.belrivia.stubs.service.ReplacementService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program as Android would: the replacement web service (stubs/service) on 127.0.0.1 with the
 * service-root setting pointing at it, then Robolectric creates the manifest's Application, then the
 * launcher activity is found and started the way a launcher does. Writes target/screenshots/launch.png.
 * Run with: mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class RunApp {

    @BeforeClass
    public static void startService() {
        // Runs once, before the test method, so the service is already listening when the
        // application and activity start.
        System.out.println("Service: " + ReplacementService.start().rootUrl());
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());

        // The package manager answers from the manifest's launcher intent filter; null means there
        // is no activity to start.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) throw new IllegalStateException("The manifest declares no launcher activity.");
        System.out.println("Launcher: " + launch.getComponent().getClassName());

        // The component is known only by name, so its class is loaded by reflection; the cast
        // holds because the launcher component is an activity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate and resume. Idling the main
        // looper afterwards runs posted work, so the tree is laid out and settled before it is
        // dumped and drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        dump(root, "");
        File out = new File("target/screenshots/launch.png");
        out.getParentFile().mkdirs();
        // The bitmap takes the decor view's laid-out size. With the qualifiers above, 411 by 731
        // dp at xhdpi (2 px per dp), the screen is 822 by 1462 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void dump(View view, String indent) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only positive ids are looked up by resource entry name; a view without an id prints its
        // class name alone.
        String id = view.getId() != View.NO_ID && view.getId() > 0
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of children is indented two more spaces.
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }
}
