/*
 * Binds InstagramUserSummary entries to fan-list rows, inflating fragment_fan_list_child but
 * otherwise binding exactly as AdapterList does: username and full name text, a Picasso-loaded
 * picture, and a shared listener on the remove image. The listener finds the tapped row from the
 * position tag stored under R.string.app_name. The caller's list is kept as given, so removing a
 * user and notifying the adapter updates the screen.
 */
package drarotro.follow.unfollow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;

public class AdapterListFans extends
		RecyclerView.Adapter<AdapterListFans.ViewHolder> {

	private Context context;
	private ArrayList<InstagramUserSummary> mUsers;
	private View.OnClickListener onClickListener;
	
	private int selectedPos = 0;

	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView tvName;
		public TextView tvNameFull;
		public ImageView ivUser;
		public ImageView btnRemove;

		public ViewHolder(View itemView) {
			super(itemView);
			tvName = (TextView) itemView.findViewById(R.id.text1);
			tvNameFull = (TextView) itemView.findViewById(R.id.text2);
			ivUser = (ImageView) itemView.findViewById(R.id.patient_picture);
			btnRemove = (ImageView) itemView.findViewById(R.id.unfollow);
		}
	}

	/**
	 * The listener passed here is set on every row's remove image during binding.
	 */
	public AdapterListFans(Context context,
						ArrayList<InstagramUserSummary> users,
						View.OnClickListener onClickListener) {
		this.context = context;
		mUsers = users;
		this.onClickListener =onClickListener;
		
	}

	@Override
	public AdapterListFans.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {

		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.fragment_fan_list_child, viewGroup, false);

		AdapterListFans.ViewHolder viewHolder = new AdapterListFans.ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final AdapterListFans.ViewHolder holder,
			final int position) {

		holder.tvNameFull.setText(mUsers.get(position).full_name);
		holder.tvName.setText(mUsers.get(position).username);
		// Position is stored in the tag so the shared listener knows the row
		holder.ivUser.setTag(R.string.app_name, position);
		holder.btnRemove.setTag(R.string.app_name, position);
		holder.btnRemove.setOnClickListener(onClickListener);
		

		// While the picture downloads, the placeholder drawable is shown; the final image is
		// resized to 100 by 100 pixels.
		Picasso.with(context).load(mUsers.get(position).profile_pic_url)
				.resize(100, 100).placeholder(R.drawable.ic_placeholder)
				.into(holder.ivUser);

	}

	/**
	 * Ids are just positions, valid only until the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return mUsers.size();
	}

}
