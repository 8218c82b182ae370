package androidx.databinding;

/**
 * Stand-in for the DataBindingComponent interface that the data-binding compiler generates into
 * each app (it is in no runtime artifact): the app has no instance binding adapters, so it is
 * empty, as the compiler would write it.
 */
public interface DataBindingComponent {
}
