/*
 * Builds and drives the small button bar shown on the pages screen, whose contents depend on
 * whether DeviceDiscovery.localDevice reports a connection when the view is created. Without a
 * connection it holds one add-page control that forwards to a PagesActionListener. With a
 * connection it holds a right-aligned row with a panel button, an optional file-manager button and
 * a display-tools button. Panel-button clicks, togglePanel, a TogglePanelEvent from EventBus and a
 * confirmed file selection can each end in animatePanel, which slides the row, swaps icons and
 * hides or restores the fragment tagged DisplayTools. panelVisible and displayToolsVisible carry
 * the state shared by these paths, and EventBus delivery only happens between onStart and onStop.
 */
package lordaZa.project.graphics.pagesScreen;

import android.animation.Animator;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.remote.DeviceDiscovery;
import app.res.DimenIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.CommandIcon;
import app.storage.FileStore;
import app.ui.dialog.FileBrowserDialog;
import app.ui.dialog.FileBrowserListener;
import app.ui.dialog.FileManagerDialog;
import app.ui.dialog.PanelLockDialog;
import app.ui.dialog.NewFileDialog;
import app.ui.dialog.TogglePanelEvent;

import lordaZa.project.elements.ElementRegistry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles clicks on its own buttons and also acts as FileBrowserListener, so file dialogs opened
 * here report back to it.
 */
public class PagesControlsFragment extends Fragment implements View.OnClickListener, FileBrowserListener {

  /**
   * Set through setPagesListener; while it is still null, a click on the add-page control is
   * ignored.
   */
  private PagesActionListener pagesListener;

  /**
   * Inflated in onCreateView and returned as the fragment's view; setControlsEnabled uses it, so
   * it must not run before the view exists.
   */
  private RelativeLayout rootLayout;

  // Buttons of the controls panel
  private Button mainButton;
  private Button loadButton;
  private Button saveButton;
  /**
   * Stays null without a connection or when the device hides the file manager; animatePanel checks
   * hidesFileManager before reading its width.
   */
  private Button fileManagerButton;
  private Button displayToolsButton;
  /**
   * A plain View rather than a Button, created only when no connection exists.
   */
  private View addPageButton;

  /**
   * Holds the connected-mode buttons; animatePanel moves this container as one piece.
   */
  private LinearLayout buttonContainer;
  /**
   * In pixels, set in onCreateView from 35dp and 5dp each time the view is made.
   */
  private float buttonSize = 35;
  private float buttonMargin = 5;

  // Variable to set the status of the panel, onscreen or not
  private boolean panelVisible = true;
  /**
   * animatePanel reads this flag but never changes it, so hiding the panel keeps the choice and
   * showing the panel restores the palette.
   */
  private boolean displayToolsVisible = true;

  // Construction
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

    // Sizes
    buttonSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
    // applyDimension scales by display density; at density 2.0, 35dp gives 70px and 5dp gives
    // 10px.
    buttonMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

    // Needs a RemoteControlFragment registered under this tag; its resources supply the pages bar
    // height used to centre the add-page control.
    RemoteControlFragment parentFragment = (RemoteControlFragment) getActivity().getSupportFragmentManager().findFragmentByTag("pages_fragment");

    // Create the main layout
    rootLayout = (RelativeLayout) inflater.inflate(LayoutIds.pagesControls, container, false);

    // The choice of controls is made once per view creation; a later change in connection state
    // does not rebuild them.
    if (!DeviceDiscovery.localDevice.isConnected()) {

      addPageButton = new View(getActivity());
      LinearLayout.LayoutParams pageButtonParams = new LinearLayout.LayoutParams(
              (int) buttonSize,
              (int) buttonSize);
      // The top margin centres the control in the pages bar: with a 55px bar and a 35px button,
      // (55 - 35) / 2 = 10px.
      pageButtonParams.setMargins((int) buttonMargin, (int) ((parentFragment.getResources().getDimension(DimenIds.pagesBarHeight) - buttonSize) / 2), 0, 0);
      addPageButton.setLayoutParams(pageButtonParams);
      addPageButton.setOnClickListener(this);
      addPageButton.setBackgroundResource(DrawableIds.addPageIcon);
      rootLayout.addView(addPageButton);

      // Adding the view to the RelativeLayout replaced its LinearLayout params with RelativeLayout
      // params that keep the margins, which is why this cast holds and the right-alignment rule
      // can be added.
      RelativeLayout.LayoutParams pageButtonLayoutParams =
              (RelativeLayout.LayoutParams) addPageButton.getLayoutParams();
      pageButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      addPageButton.setLayoutParams(pageButtonLayoutParams);

    } else {
      // Right-aligned, so sliding it right pushes every button after the first past the right
      // edge.
      buttonContainer = new LinearLayout(getActivity());
      buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
      RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.MATCH_PARENT);
      containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      buttonContainer.setLayoutParams(containerParams);
      rootLayout.addView(buttonContainer);

      // Always the first child, so it is the one left in view when the row slides away.
      mainButton = new Button(getActivity());
      LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
              (int) buttonSize,
              (int) buttonSize);
      mainButton.setLayoutParams(mainParams);
      mainButton.setBackgroundResource(DrawableIds.panelShownIcon);
      mainButton.setOnClickListener(this);
      buttonContainer.addView(mainButton);

      if (!DeviceDiscovery.localDevice.hidesFileManager()) {
        fileManagerButton = new Button(getActivity());
        LinearLayout.LayoutParams fileManagerParams = new LinearLayout.LayoutParams(
                (int) buttonSize,
                (int) buttonSize);
        fileManagerButton.setLayoutParams(fileManagerParams);
        fileManagerButton.setBackgroundResource(DrawableIds.fileManagerIcon);
        fileManagerButton.setOnClickListener(this);
        buttonContainer.addView(fileManagerButton);
      }

      displayToolsButton = new Button(getActivity());
      LinearLayout.LayoutParams displayToolsParams = new LinearLayout.LayoutParams(
              (int) buttonSize,
              (int) buttonSize);
      displayToolsButton.setLayoutParams(displayToolsParams);
      displayToolsButton.setBackgroundResource(DrawableIds.displayToolsShownIcon);
      displayToolsButton.setOnClickListener(this);
      buttonContainer.addView(displayToolsButton);
    }

    return rootLayout;
  }

  // Animation of the panel
  private void animatePanel() {
    // Nothing happens without a connection, since the row and its buttons exist only in that mode.
    if (DeviceDiscovery.localDevice.isConnected()) {
      if (panelVisible) {
        panelVisible = false;
        // Animation de deplacement
        if (DeviceDiscovery.localDevice.hidesFileManager()) {
          // Shifting right by the summed width of the buttons after mainButton leaves only
          // mainButton in view; the sum has to match the buttons that were actually created.
          buttonContainer.animate()
                  .translationX(displayToolsButton.getWidth())
                  .setListener(null);
        } else {
          buttonContainer.animate()
                  .translationX(fileManagerButton.getWidth() + displayToolsButton.getWidth())
                  .setListener(null);
        }
        // Animation changement de type
        mainButton
                .animate()
                .alpha(0)
                .setListener(
                        new Animator.AnimatorListener() {
                          @Override
                          public void onAnimationStart(Animator animator) {
                          }

                          @Override
                          public void onAnimationEnd(Animator animator) {
                            // Runs once the fade-out has ended, so the icon swap happens while the
                            // button is invisible and then fades back in.
                            mainButton.setBackgroundResource(DrawableIds.panelHiddenIcon);
                            mainButton.animate().alpha(1).setListener(null);

                            // The palette is only slid away if it is currently shown;
                            // displayToolsVisible stays true here, so showing the panel later
                            // brings the palette back.
                            if (displayToolsVisible) {
                              displayToolsButton.setBackgroundResource(DrawableIds.displayToolsHiddenIcon);
                              Fragment paletteFragment = getActivity().getSupportFragmentManager().findFragmentByTag("DisplayTools");
                              if (paletteFragment != null) {
                                if (paletteFragment.getView() != null) {
                                  // Slides the palette right by its own width, then sets it GONE
                                  // when the slide ends so it takes no layout space or touches.
                                  paletteFragment
                                          .getView()
                                          .animate()
                                          .x(paletteFragment.getView().getWidth())
                                          .setListener(
                                                  new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {
                                                      if (paletteFragment != null) {
                                                        if (paletteFragment.getView() != null) {
                                                          paletteFragment.getView().setVisibility(View.GONE);
                                                        }
                                                      }
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animator) {

                                                    }
                                                  });
                                }
                              }
                            }
                          }

                          @Override
                          public void onAnimationCancel(Animator animator) {
                          }

                          @Override
                          public void onAnimationRepeat(Animator animator) {
                          }
                        });
      } else {
        // The row starts sliding back at once, while the icon swap still waits for the fade-out.
        panelVisible = true;
        // Animation de deplacement
        buttonContainer.animate().translationX(0).setListener(null);
        // Animation changement de type
        mainButton
                .animate()
                .alpha(0)
                .setListener(
                        new Animator.AnimatorListener() {
                          @Override
                          public void onAnimationStart(Animator animator) {
                          }

                          @Override
                          public void onAnimationEnd(Animator animator) {
                            mainButton.setBackgroundResource(DrawableIds.panelShownIcon);
                            mainButton.animate().alpha(1).setListener(null);
                          }

                          @Override
                          public void onAnimationCancel(Animator animator) {
                          }

                          @Override
                          public void onAnimationRepeat(Animator animator) {
                          }
                        });
        // Unlike the hide path, the palette is restored right away instead of after the mainButton
        // fade.
        if (displayToolsVisible) {
          displayToolsButton.setBackgroundResource(DrawableIds.displayToolsShownIcon);
          Fragment paletteFragment = getActivity().getSupportFragmentManager().findFragmentByTag("DisplayTools");
          if (paletteFragment != null && paletteFragment.getView() != null) {
            // Made VISIBLE first because a GONE view would not show the slide back to x 0.
            paletteFragment.getView().setVisibility(View.VISIBLE);
            paletteFragment.getView().animate().x(0).setListener(null);
          }
        }
      }
      // Runs as soon as the animations have been started, in both directions, not when they
      // finish.
      ElementRegistry.getInstance().invalidateAll();
    }
  }

  // Public methods
  public void togglePanel() {
    // Shares animatePanel with the event bus and with file selection; unlike a mainButton click,
    // it does not check the panel-lock preference.
    animatePanel();
  }

  public boolean isPanelVisible() {
    // Reflects the target state, since animatePanel flips the flag when an animation starts rather
    // than when it ends.
    return panelVisible;
  }

  public void setPagesListener(@NonNull Fragment listener) {
    // The cast throws ClassCastException if the given fragment does not implement
    // PagesActionListener.
    pagesListener = (PagesActionListener) listener;
  }

  public void setControlsEnabled(boolean enabled) {
    // Hides the whole root through alpha and disables the buttons that exist; the null checks are
    // needed because which buttons exist depends on the connection state at creation.
    rootLayout.setAlpha(0);
    if (mainButton != null) mainButton.setEnabled(false);
    if (displayToolsButton != null) displayToolsButton.setEnabled(false);
    if (saveButton != null) saveButton.setEnabled(false);
    if (loadButton != null) loadButton.setEnabled(false);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registering here and unregistering in onStop limits TogglePanelEvent delivery to the started
    // state; EventBus rejects a second register of the same object without an unregister in
    // between.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  // Listener for click on actions buttons
  @Override
  public void onClick(View view) {
    // Buttons are matched through equals; fields left null in the current mode never match.
    if (view.equals(mainButton)) {
      // When the panel is hidden and the lock preference is on, showing it goes through
      // PanelLockDialog instead; hiding is never blocked.
      if (!panelVisible
              && PreferenceManager.getDefaultSharedPreferences(getActivity())
              .getBoolean(getResources().getString(CommandIcon.lockPanelPrefKey), false)) {
        PanelLockDialog.newInstance().show(getParentFragmentManager(), "");
      } else {
        animatePanel();
      }
    } else if (view.equals(displayToolsButton)) {
      // This is the only place that flips displayToolsVisible, and that flag decides whether
      // animatePanel later hides or restores the palette.
      if (displayToolsVisible) {
        displayToolsVisible = false;
        displayToolsButton.setBackgroundResource(DrawableIds.displayToolsHiddenIcon);
        Fragment paletteFragment = getActivity().getSupportFragmentManager().findFragmentByTag("DisplayTools");
        if (paletteFragment != null) {
          if (paletteFragment.getView() != null) {
            paletteFragment
                    .getView()
                    .animate()
                    .x(paletteFragment.getView().getWidth())
                    .setListener(
                            new Animator.AnimatorListener() {
                              @Override
                              public void onAnimationStart(Animator animator) {
                              }

                              @Override
                              public void onAnimationEnd(Animator animator) {
                                if (paletteFragment.getView() != null) {
                                  paletteFragment.getView().setVisibility(View.GONE);
                                }
                              }

                              @Override
                              public void onAnimationCancel(Animator animator) {

                              }

                              @Override
                              public void onAnimationRepeat(Animator animator) {

                              }
                            });
          }
        }
      } else {
        displayToolsVisible = true;
        displayToolsButton.setBackgroundResource(DrawableIds.displayToolsShownIcon);
        Fragment paletteFragment = getActivity().getSupportFragmentManager().findFragmentByTag("DisplayTools");
        if (paletteFragment != null) {
          if (paletteFragment.getView() != null) {
            paletteFragment.getView().setVisibility(View.VISIBLE);
            paletteFragment.getView().animate().x(0).setListener(null);
          }
        }
      }
    } else if (view.equals(fileManagerButton)) {
      // FileStore is rescanned before each dialog is built, both here and in the load branch.
      FileStore.getInstance().scanXmlFiles();
      FileManagerDialog dialog = new FileManagerDialog();
      dialog.setup(getActivity(), this);
      dialog.show(getActivity().getSupportFragmentManager(), "File manager");
    } else if (view.equals(loadButton)) {
      FileStore.getInstance().scanXmlFiles();
      FileBrowserDialog dialog = new FileBrowserDialog();
      // With this fragment as listener, a confirmed selection reaches onFileSelected and toggles
      // the panel.
      dialog.setListener(this);
      dialog.show(getActivity().getSupportFragmentManager(), "Load file");
    } else if (view.equals(saveButton)) {
      NewFileDialog dialog = new NewFileDialog();
      dialog.show(getActivity().getSupportFragmentManager(), "Save file");
    } else if (view.equals(addPageButton)) {
      // Ignored while no listener has been set.
      if (pagesListener != null) pagesListener.onAddPageRequested();
    }
  }

  // BUS listener
  @Subscribe
  public void onEvent(TogglePanelEvent event) {
    // Any TogglePanelEvent posted while the fragment is started toggles the panel, with no
    // lock-preference check.
    animatePanel();
  }

  // File browser events
  @Override
  public void onFileDeleted(FileBrowserDialog fileBrowserDialog) {
  }

  @Override
  public void onRefresh(FileBrowserDialog fileBrowserDialog) {
  }

  @Override
  public void onFileSelected(FileBrowserDialog fileBrowserDialog) {
    // Only a confirmed selection toggles; if the panel is hidden at that moment, this shows it
    // again.
    if (fileBrowserDialog.selectedOk) {
      togglePanel();
    }
  }
}
