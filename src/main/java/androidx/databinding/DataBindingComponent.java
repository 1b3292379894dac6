package androidx.databinding;

/**
 * The component interface that the data-binding compiler generates for each app; this app
 * declares no binding adapters, so it has no members. DataBinderMapperImpl refers to it.
 */
public interface DataBindingComponent {
}
