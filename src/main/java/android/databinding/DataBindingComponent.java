package android.databinding;

/**
 * The app's binding component. Its binding adapters are all static, so it supplies no adapter
 * instances; it is the type handed through DataBindingUtil to every binding class.
 */
public interface DataBindingComponent {
}
