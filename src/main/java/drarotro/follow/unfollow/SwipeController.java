/*
 * Lets a list's rows be swiped in either direction but not dragged. onChildDraw records which row
 * is being swiped right and by how far. onSwiped clears that record and passes the row's position
 * to the action for its direction. onDraw is not a Callback method, so it paints only when the
 * owner calls it with the list's canvas.
 */
package drarotro.follow.unfollow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Lets a list's rows be swiped: right calls onRightClicked with the row's position, left
 * onLeftClicked. While a row is swiped right, onDraw paints the whitelist action behind it.
 */
public class SwipeController extends ItemTouchHelper.Callback {
    private final SwipeControllerActions buttonsActions;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View swipedRow;
    private float swipedBy;

    public SwipeController(SwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags are 0, so only swipes left and right are allowed.
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means rows are never reordered.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Cleared so that onDraw stops painting behind a row once its swipe has finished.
        swipedRow = null;
        if (direction == ItemTouchHelper.RIGHT) {
            buttonsActions.onRightClicked(viewHolder.getAdapterPosition());
        } else {
            buttonsActions.onLeftClicked(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only a right swipe (dX > 0) is recorded. A left swipe, or a row back at rest, clears the
        // record.
        swipedRow = dX > 0 ? viewHolder.itemView : null;
        swipedBy = dX;
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public void onDraw(Canvas c) {
        if (swipedRow == null) {
            return;
        }
        paint.setColor(swipedRow.getResources().getColor(R.color.green));
        // The strip is as wide as the swipe: a row swiped 120 px gets a green strip 120 px wide.
        c.drawRect(swipedRow.getLeft(), swipedRow.getTop(), swipedRow.getLeft() + swipedBy, swipedRow.getBottom(), paint);
        paint.setColor(Color.WHITE);
        // The text is a quarter of the row's height, so a 200 px row gets 50 px text.
        paint.setTextSize(swipedRow.getHeight() / 4f);
        // Drawn 16 px from the row's left edge, with the baseline at the row's vertical middle.
        c.drawText(swipedRow.getResources().getString(R.string.whitelist), swipedRow.getLeft() + 16,
                (swipedRow.getTop() + swipedRow.getBottom()) / 2f, paint);
    }
}
