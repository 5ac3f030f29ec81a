package unnamed;

/**
 * A compiled SQL statement: what an SqlStatement binds its arguments to, and what
 * UpdateDeleteStatement executes.
 */
public interface BaseStatement {
}
