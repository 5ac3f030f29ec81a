package unnamed;

/**
 * A statistics component, as a Provider hands it out.
 */
public interface StatComponent {
}
