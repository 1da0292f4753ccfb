package android.databinding;

/**
 * What a data binding build generates for the app's binding adapters. The app has none, so it is
 * empty.
 */
public interface DataBindingComponent {
}
