/*
 * Shows a setting row with two panels that cross-fade. The expand button fades collapsedPanel in
 * and expandedPanel out, and the edit button reverses that. The expanded flag records the last
 * requested state and decides which buttons respond, while animating makes every click wait until
 * a fade reports its end. The delete button works only while expanded. It removes the element from
 * its parent layout and from ElementRegistry and informs the owning ElementListDialog, but only
 * when this row's command is the DELETE keyword.
 */
package app.settings.view;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.editor.ElementListDialog;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.res.LayoutIds;
import app.res.ViewIds;
import lordaZa.project.elements.BaseElement;
import lordaZa.project.elements.ElementRegistry;

public class ActionSettingView extends SettingView implements View.OnClickListener, Animator.AnimatorListener {
	private Button expandButton = null, deleteButton = null, editButton = null;		
	private LinearLayout expandedPanel = null, collapsedPanel = null;
	private boolean animating = false, expanded = false;
	private ElementListDialog settingsDialog;
	
	public ActionSettingView(Context context, BaseElement element, RemoteCommand item, ElementListDialog settingsDialog) {
		super(context, element, item);
		this.settingsDialog = settingsDialog;
		//Inflate layout
		LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(LayoutIds.setting_action, this);
		
		//Obtain references
		expandButton = layout.findViewById(ViewIds.expand);
		deleteButton = layout.findViewById(ViewIds.delete);
		editButton = layout.findViewById(ViewIds.edit);
		expandedPanel = layout.findViewById(ViewIds.expanded_panel);
		collapsedPanel = layout.findViewById(ViewIds.collapsed_panel);
		
		//Set listeners
		expandButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		
		//Fade animations, not attached to any view
		AlphaAnimation fadeToOpague = new AlphaAnimation(0f, 1f);
		fadeToOpague.setDuration(1000);
		AlphaAnimation fadeToTransparent = new AlphaAnimation(1f, 0f);
		fadeToTransparent.setDuration(1000);
	}
	
	private void deleteItem() {
		RemoteCommand deleteKey = RemoteCommand.fromKeyword(ProtocolKeyword.DELETE);
		// Deletion happens only when this row's command equals the DELETE keyword command; for any
		// other command the click does nothing.
		if (item.equals(deleteKey)) {
			View parent = (View)element.getParent();
			if (parent instanceof ViewGroup)
				((RelativeLayout) parent).removeView(element);
			// The registry and the dialog are updated even when the element has no parent view
			// group.
			ElementRegistry.getInstance().removeElement(element);
			settingsDialog.onElementDeleted();
		}
	}
	
	/**
	 * Collapse the current panel (Action panel).
	 */
	private void collapse() {
		// expanded is cleared at once, so further clicks on edit or delete are ignored, and
		// animating blocks expand until a fade ends.
		expanded = false;
		animating = true;
		expandedPanel.animate().alpha(1f).setListener(this);		
		collapsedPanel.animate().alpha(0f).setListener(new Animator.AnimatorListener() {				
			@Override public void onAnimationStart(Animator animation) {}
			@Override public void onAnimationRepeat(Animator animation) {}
			// Once collapsedPanel has fully faded, its height is forced to 0 so the hidden panel
			// takes no room; expand restores WRAP_CONTENT.
			@Override public void onAnimationEnd(Animator animation) {
				animating = false;
				//Set the height of the hiding panel to 0
				collapsedPanel.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
			}
			@Override public void onAnimationCancel(Animator animation) {}
		});
	}
	
	/**
	 * Expands the panel (Action panel).
	 */
	private void expand() {
		// collapsedPanel's height must be restored before its fade starts, because collapse leaves
		// it at 0 and the panel would stay invisible while fading in.
		animating = true;
		expanded = true;
		//Let the showing panel wrap its content again
		collapsedPanel.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));						
		expandedPanel.animate().alpha(0f).setListener(this);
		collapsedPanel.animate().alpha(1f).setListener(this);
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {}
	@Override
	public void onAnimationEnd(Animator animation) {
		// Both fades in expand share this listener, so whichever ends first clears animating.
		animating = false;			
	}
	@Override
	public void onAnimationRepeat(Animator animation) {}
	@Override
	public void onAnimationStart(Animator animation) {}		

	/**
	 * Clicks that arrive during a fade are dropped, not queued.
	 */
	@Override
	public void onClick(View v) {
		//if the layout is not animating 
		if (!animating) {
			//if the expand button is clicked
			if (v.equals(expandButton)) {
				if (!expanded)
					expand();
			//if the delete button is clicked
			} else if (v.equals(deleteButton)) {
				if (expanded)
					deleteItem();		
			} else if (v.equals(editButton)) {
				//if the edit button is clicked
				if (expanded)
					collapse();			
			}
		}	
	}
}
