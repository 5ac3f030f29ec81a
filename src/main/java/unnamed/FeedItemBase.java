/*
 * Defines what every feed entry must expose: id, author member id, creation time, share count,
 * topic info and function value. It also declares setters through which callers push follow
 * status, avatar tiara, function value, update flag and boost type into the item. Implementing
 * PostVisitable lets entries sit in lists typed by that interface.
 */
package unnamed;

import cn.galbelor.zyspeed.background.data.AvatarTiara;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.topic.data.PostFunctionValueJson;

public abstract class FeedItemBase implements PostVisitable {
    public abstract long getId();

    public abstract int getShareNum();

    public abstract long getMemberId();

    public abstract long getCreateTime();

    public abstract PostFunctionValueJson.FunctionValue getFunctionValue();

    public abstract TopicInfoBean getTopicInfo();

    public abstract void setFollowStatus(int followStatus);

    public abstract void setAvatarTiara(AvatarTiara avatarTiara);

    public abstract void setPostFunctionValue(PostFunctionValueJson.FunctionValue functionValue);

    public abstract void setHasUpdate(boolean hasUpdate);

    public abstract void setPostBootType(int boostType);
}
