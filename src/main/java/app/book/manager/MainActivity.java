package app.book.manager;

/**
 * The launcher activity named in the manifest.
 */
public class MainActivity extends BibleActivity {
}
