/*
 * Pairs a SQL string with the step that binds its arguments onto a BaseStatement.
 */
package unnamed;

/**
 * Description: sql语句抽象
 */
public interface SqlStatement {
    String getSql();

    void bindStatement(BaseStatement baseStatement);
}
