/*
 * Binds saved MyAccount entries to rows that show the username, the full name and a picture loaded
 * with Picasso. Instead of per-row listeners, two shared listeners supplied by the caller are
 * attached to each row's remove and select views. Each of those views carries its row position as
 * a tag under key R.string.app_name, so a listener reads that tag to find which account was
 * tapped. The constructor stores the caller's list without copying it, so changes the caller makes
 * show up once the adapter is notified.
 */
package drarotro.follow.unfollow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import drarotro.follow.unfollow.Pojo.MyAccount;
import drarotro.follow.unfollow.R;

public class AdapterAccount extends
		RecyclerView.Adapter<AdapterAccount.ViewHolder> {

	private Context context;
	private ArrayList<MyAccount> mUsers;
	private View.OnClickListener onClickListener;
	private View.OnClickListener onSelectListener;
	
	private int selectedPos = 0;	

	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView tvName;
		public TextView tvNameFull;
		public ImageView ivUser;
		public ImageView btnRemove;
		public LinearLayout btnSelect;

		public ViewHolder(View itemView) {
			super(itemView);
			tvName = (TextView) itemView.findViewById(R.id.text1);
			tvNameFull = (TextView) itemView.findViewById(R.id.text2);
			ivUser = (ImageView) itemView.findViewById(R.id.patient_picture);
			btnRemove = (ImageView) itemView.findViewById(R.id.unfollow);
			btnSelect = (LinearLayout) itemView.findViewById(R.id.select);
		}
	}

	/**
	 * onClickListener handles the remove image and onSelectListener handles the select row; the
	 * same two instances are set on every bound row.
	 */
	public AdapterAccount(Context context,
						ArrayList<MyAccount> accounts,
						View.OnClickListener onClickListener,
						View.OnClickListener onSelectListener) {
		this.context = context;
		mUsers = accounts;
		this.onClickListener =onClickListener;
		this.onSelectListener = onSelectListener;
	}

	@Override
	public AdapterAccount.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {

		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.fragment_account_list_child, viewGroup, false);

		AdapterAccount.ViewHolder viewHolder = new AdapterAccount.ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final AdapterAccount.ViewHolder holder,
			final int position) {

		holder.tvNameFull.setText(mUsers.get(position).getMyFullName());
		holder.tvName.setText(mUsers.get(position).getMyUserName());
		// Position is stored in the tag so the shared listeners know the row
		holder.ivUser.setTag(R.string.app_name, position);
		holder.btnRemove.setTag(R.string.app_name, position);
		holder.btnRemove.setOnClickListener(onClickListener);
		
		holder.btnSelect.setOnClickListener(onSelectListener);
		// Rebinding a recycled row overwrites this tag, so it always matches the position
		// currently shown.
		holder.btnSelect.setTag(R.string.app_name, position);
		

		// The placeholder shows until the download finishes, and the image is resized to 100 by
		// 100 pixels before it is set.
		Picasso.with(context).load(mUsers.get(position).getMyPicUrl())
				.resize(100, 100).placeholder(R.drawable.ic_placeholder)
				.into(holder.ivUser);
	}

	

	/**
	 * Ids equal positions, so an id identifies a row only until the list changes.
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
