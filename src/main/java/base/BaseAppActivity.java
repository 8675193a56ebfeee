package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Abstract with no members, so subclasses inherit AppCompatActivity behavior unchanged.
 */
public abstract class BaseAppActivity extends AppCompatActivity {
}
