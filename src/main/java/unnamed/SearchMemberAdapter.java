/*
 * Holds the member rows of the user tab and uses each row's layout id as its view type, so
 * onCreateViewHolder inflates the type directly and picks ClearHistoryHolder or MemberHolder from
 * it. setData replaces the list, addData appends a page, and addMember puts a member at the top
 * while keeping one clear-history sentinel below the members.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.networking.data.MemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user tab's rows: members (MemberHolder), and, in the history, the clear-history row for
 * the member with id Long.MIN_VALUE.
 */
public class SearchMemberAdapter extends RecyclerView.Adapter<BaseViewHolder2> {
    private final List<MemberInfo> members = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        // The sentinel is told apart only by its id, so a real member must not carry
        // Long.MIN_VALUE.
        return members.get(position).id == Long.MIN_VALUE
                ? R.layout.view_item_search_clear_history : R.layout.view_item_search_member;
    }

    @Override
    public BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == R.layout.view_item_search_clear_history) {
            return new ClearHistoryHolder<MemberInfo>(inflater.inflate(viewType, parent, false));
        }
        return new MemberHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder2 holder, int position) {
        holder.bind(members.get(position));
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public void setData(List<MemberInfo> data) {
        members.clear();
        if (data != null) {
            members.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<MemberInfo> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // Insertion starts at the old size; an empty or null page returns early and notifies
        // nothing.
        int start = members.size();
        members.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    /**
     * Puts a member opened from the results at the top of the history shown; one already there
     * moves up. An empty list gets its clear-history row with it.
     */
    public void addMember(MemberInfo member) {
        // Only the first matching id is removed, then the loop stops.
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).id == member.id) {
                members.remove(i);
                break;
            }
        }
        // Example: with [] this adds the sentinel and the member goes in front, giving [member,
        // clear]; with [A, clear] and A again, A is removed, the sentinel remains, and A returns
        // at index 0.
        if (members.isEmpty()) {
            MemberInfo clear = new MemberInfo();
            clear.id = Long.MIN_VALUE;
            members.add(clear);
        }
        members.add(0, member);
        notifyDataSetChanged();
    }
}
