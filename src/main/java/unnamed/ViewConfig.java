package unnamed;

/**
 * 交互展现相关配置
 */

public class ViewConfig {
    //交互入口
    public boolean enabled;
    //展示区域高度
    public int height;
    public int type;
}
