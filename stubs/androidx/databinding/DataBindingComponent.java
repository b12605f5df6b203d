package androidx.databinding;

/**
 * Stand-in for the data binding runtime (androidx.databinding:databinding-runtime), which no
 * registry serves: the component that binding adapters would come from. The app has none.
 */
public interface DataBindingComponent {
}
