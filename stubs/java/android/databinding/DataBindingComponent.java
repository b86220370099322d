// Stand-in for the data-binding compiler's generated android.databinding.DataBindingComponent
// (com.android.databinding:library 1.3.1 only names it): the app has no binding adapters that need
// instances, so the component carries nothing.
package android.databinding;

/**
 * The binding component passed through DataBindingUtil and the generated bindings.
 */
public interface DataBindingComponent {
}
