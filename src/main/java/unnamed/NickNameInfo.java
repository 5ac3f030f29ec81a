/*
 * Holds one nickname string, set through the constructor in a public field.
 */
package unnamed;

public class NickNameInfo {
    public String nickName;

    public NickNameInfo(String nickName) {
        this.nickName = nickName;
    }
}
