package unnamed;

/**
 * Adds to BaseStatement one call that executes and returns an int.
 */
public interface UpdateDeleteStatement extends BaseStatement {

    int executeUpdateDelete();
}
