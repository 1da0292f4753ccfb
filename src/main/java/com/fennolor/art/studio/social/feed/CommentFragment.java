/*
 * Shows the comments of one post in a list, lets the user add a comment or delete one through a
 * popup menu, and can open a commenter's profile on top of itself. The host must call
 * setPostContext before the view is created, because onCreateView reads post.commentList straight
 * away; the container ids and the read-only flag are passed on to any profile it opens. Input
 * stays disabled until CommentService has filled in the comment authors, and each add or delete
 * goes through CommentService before the adapter is redrawn. handleBackPressed closes an open
 * profile first; otherwise it removes this fragment and reports whether a comment was sent or
 * deleted.
 */
package com.fennolor.art.studio.social.feed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.helpers.FragmentNavigator;
import com.fennolor.art.studio.logging.CommonUtils;
import com.fennolor.art.studio.logging.DialogUtils;
import com.fennolor.art.studio.social.adapter.CommentAdapter;
import com.fennolor.art.studio.social.analytics.AnalyticsLogger;
import com.fennolor.art.studio.social.data.CommentService;
import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.session.SocialState;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommentFragment extends Fragment implements CommentAdapter.CommentItemListener
{
    private MainActivity mainActivity;
    private Activity activity;
    private EditText commentInput;
    private View loadingView;
    private ImageButton sendButton;
    private CommentAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Post post;
    private User user;
    private int position;
    private List<String> highlightIds;
    /**
     * Passed unchanged to the profile fragment that onUserClick opens.
     */
    private boolean readOnly;
    /**
     * Both container ids are handed to FragmentNavigator when a profile is opened from this list.
     */
    private int containerId;
    private int registerContainerId;
    /**
     * Set when a commenter's profile is opened; handleBackPressed forwards back presses to it
     * while it is visible.
     */
    private ProfileFragment profileFragment;
    /**
     * Becomes true as soon as a send starts or a delete succeeds; handleBackPressed returns it so
     * the caller knows the comments may have changed.
     */
    private boolean commentAdded;

    public static CommentFragment newInstance()
    {
        return new CommentFragment();
    }

    public void setContainerId(int containerId)
    {
        this.containerId = containerId;
    }

    public void setRegisterContainerId(int registerContainerId)
    {
        this.registerContainerId = registerContainerId;
    }

    /**
     * Must run before the view is created, because onCreateView dereferences post at once; user is
     * passed to CommentService.addComment with every new comment.
     */
    public void setPostContext(Post post, User user, int position)
    {
        this.post = post;
        this.user = user;
        this.position = position;
    }

    /**
     * Comments whose commentId matches one of these ids get their highlight flag set when the list
     * is first built; null or empty means nothing is highlighted.
     */
    public void setHighlightIds(List<String> highlightIds)
    {
        this.highlightIds = highlightIds;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_comment_social, container, false);
        activity = getActivity();
        RecyclerView cmtRecyclerView = (RecyclerView) view.findViewById(R.id.rcv_comment_social_list);
        loadingView = view.findViewById(R.id.pgb_social_comment_user);
        commentInput = (EditText) view.findViewById(R.id.edt_comment_social_comment);
        sendButton = (ImageButton) view.findViewById(R.id.imv_comment_social_post_btn);

        // Input and send stay disabled until the authors have loaded, so nothing can be sent
        // before the adapter exists; the add callback uses that adapter.
        commentInput.setEnabled(false);
        sendButton.setEnabled(false);

        new CommentService().fillAuthors(post.commentList, new CommentService.CommentsLoadCallback()
        {
            @Override
            public void onAuthorsLoaded(List<Comment> comments)
            {
                if (comments == null)
                {
                    // On this path the input stays disabled and the progress view stays visible;
                    // the only feedback is the toast.
                    Toast.makeText(activity, activity.getString(R.string.exception_unexpected), Toast.LENGTH_SHORT).show();

                    return;
                }

                adapter = new CommentAdapter(activity);

                // oldest comment first
                Collections.sort(comments, new Comparator()
                {
                    @Override
                    public int compare(Object o1, Object o2)
                    {
                        return compareComments((Comment)o1, (Comment)o2);
                    }

                    protected int compareComments(Comment c1, Comment c2)
                    {
                        // Worked example: c1 at 100 and c2 at 200 gives result 1, which the flip
                        // turns into -1, so c1 sorts first and the list ends up in ascending
                        // dateTime order. Equal times return 0.
                        int result = 0;

                        if (c1.dateTime > c2.dateTime)
                        {
                            result = -1;
                        }
                        else if (c1.dateTime < c2.dateTime)
                        {
                            result = 1;
                        }

                        return result * -1;
                    }
                });

                // Runs over the sorted list and checks each comment against every id, so the cost
                // grows with comments times ids.
                if (highlightIds != null && highlightIds.size() > 0)
                {
                    for (Comment comment : comments)
                    {
                        if (isHighlighted(comment, highlightIds))
                        {
                            comment.setHighlight(true);
                        }
                    }
                }

                adapter.setComments(comments);
                // Taps on an author or on a comment's menu come back to onUserClick and
                // onCommentMenuClick.
                adapter.setCommentItemListener(CommentFragment.this);
                layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                cmtRecyclerView.setAdapter(adapter);
                cmtRecyclerView.setLayoutManager(layoutManager);

                DividerItemDecoration itemDecorator = new DividerItemDecoration(cmtRecyclerView.getContext(), layoutManager.getOrientation());
                cmtRecyclerView.addItemDecoration(itemDecorator);

                // scroll to the last comment
                if (comments.size() > 0)
                {
                    layoutManager.scrollToPosition(comments.size() - 1);
                }

                commentInput.setEnabled(true);
                sendButton.setEnabled(true);
                loadingView.setVisibility(View.GONE);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (commentInput.getText() != null && !TextUtils.isEmpty(commentInput.getText().toString()))
                {
                    // Set before the server answers, so a send that later fails still makes
                    // handleBackPressed return true.
                    commentAdded = true;
                    setLoading(true);

                    // The timestamp is the device clock at the moment of the tap.
                    CommentService.addComment
                    (
                        post,
                        commentInput.getText().toString(),
                        System.currentTimeMillis(),
                        user,
                        new CommentService.CommentCallback()
                        {
                            @Override
                            public void onResult(boolean succeed)
                            {
                                if (succeed)
                                {
                                    // On success the adapter is refilled from post.commentList, the
                                    // server's list, once its authors are in, and the last index
                                    // is announced as inserted: the new comment is at its end.
                                    new CommentService().fillAuthors(post.commentList, new CommentService.CommentsLoadCallback()
                                    {
                                        @Override
                                        public void onAuthorsLoaded(List<Comment> comments)
                                        {
                                            adapter.setComments(post.commentList);
                                            adapter.notifyItemInserted(post.commentList.size() - 1);

                                            if (post.commentList.size() > 0)
                                            {
                                                layoutManager.scrollToPosition(post.commentList.size() - 1);
                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    Toast.makeText(activity, activity.getString(R.string.exception_unexpected), Toast.LENGTH_SHORT).show();
                                }

                                // Runs on success and on failure alike, and does not wait for the
                                // author reload started above.
                                setLoading(false);
                            }
                        }
                    );

                    // Cleared right after the request is made, not after the result, since the
                    // text was already read for the call; clearing also fires the text watcher,
                    // which disables send.
                    commentInput.getText().clear();
                    CommonUtils.hideKeyboard(activity);
                }
                else
                {
                    // Empty input is not sent: an error is shown on the field and focus goes back
                    // to it.
                    commentInput.setError(getString(R.string.error_field_required));
                    commentInput.requestFocus();
                }
            }
        });

        // Keeps the send button enabled only while the field holds text.
        commentInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (TextUtils.isEmpty(commentInput.getText()))
                {
                    sendButton.setEnabled(false);
                }
                else
                {
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
        });

        sendButton.setEnabled(false);

        // hide navigation buttons
        if (activity != null && activity instanceof MainActivity)
        {
            // The cast activity is kept so that handleBackPressed and onUserClick can show the bar
            // again; outside MainActivity nothing touches the bar.
            mainActivity = (MainActivity)activity;
            mainActivity.hideNavigationBar();
        }

        return view;
    }

    /**
     * Linear search using equals on commentId that returns at the first match, so duplicate ids in
     * the list change nothing.
     */
    private boolean isHighlighted(Comment comment, List<String> highlightIds)
    {
        for (String id : highlightIds)
        {
            if (id.equals(comment.commentId))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * While a request is pending, disables both the input and send and shows the progress view;
     * false reverses all three, whether or not the field holds text.
     */
    private void setLoading(boolean isLoading)
    {
        if (isLoading)
        {
            commentInput.setEnabled(false);
            sendButton.setEnabled(false);
            loadingView.setVisibility(View.VISIBLE);
        }
        else
        {
            commentInput.setEnabled(true);
            sendButton.setEnabled(true);
            loadingView.setVisibility(View.GONE);
        }
    }

    // returns true when the comments were changed
    public boolean handleBackPressed()
    {
        // handle user sub fragment
        if (profileFragment != null)
        {
            // While profileFragment.isVisible() is true, back goes to the profile. This fragment stays
            // open and reports no change.
            if (profileFragment.isVisible())
            {
                profileFragment.onBackPressed();

                return false;
            }
        }

        // From here the fragment closes itself: the bar comes back and this fragment is removed.
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        if (mainActivity != null)
        {
            mainActivity.showNavigationBar();
        }

        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

        if (commentAdded)
        {
            return true;
        }

        return false;
    }

    @Override
    public void onUserClick(User user, int position)
    {
        // Java evaluates && before ||, so a profile opens only when nobody is signed in, or when
        // the tapped user exists and has an id different from the signed-in user's; tapping one's
        // own name does nothing.
        if (SocialState.currentUser == null || user != null && !SocialState.currentUser.userId.equals(user.userId))
        {
            if (mainActivity != null)
            {
                // The bar is shown for the profile page; onBack below hides it again when the user
                // returns to this comment list.
                mainActivity.showNavigationBar();

                boolean isAnimation = false;

                profileFragment = FragmentNavigator.showProfileFragmentDetailed(mainActivity, user, user.userId, containerId, registerContainerId, null, isAnimation, readOnly, new ProfileFragment.OnProfileBackListener()
                {
                    @Override
                    public void onBack()
                    {
                        if (mainActivity != null)
                        {
                            mainActivity.hideNavigationBar();
                            // The profile is removed through the activity's fragment manager.
                            // profileFragment stays set afterwards, but handleBackPressed forwards
                            // back presses only while it is visible.
                            mainActivity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commitAllowingStateLoss();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCommentMenuClick(View pV, Comment comment, int position)
    {
        // The menu is anchored at the tapped view. Only the delete item does anything, yet every
        // item click returns true as handled.
        PopupMenu popup = new PopupMenu(activity, pV);
        popup.getMenuInflater().inflate(R.menu.edit_post_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if (item.getItemId() == R.id.menu_edit_post_delete)
                {
                    DialogUtils.showCustomDialog
                    (
                        activity,
                        getString(R.string.confirm_dialog_button),
                        getString(R.string.delete_comment_message_dialog_button),
                        getString(R.string.delete_dialog_button),
                        true,
                        true,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Loading starts once the user confirms and ends in the callback,
                                // whatever the result.
                                setLoading(true);

                                CommentService.removeComment
                                (
                                    post,
                                    comment,
                                    new CommentService.CommentCallback()
                                    {
                                        @Override
                                        public void onResult(boolean succeed)
                                        {
                                            if (succeed)
                                            {
                                                if (adapter != null)
                                                {
                                                    // position is the index that came with the menu
                                                    // click, captured when the menu opened.
                                                    adapter.removeItem(position);
                                                }

                                                // Only a successful delete sets the flag, whereas a
                                                // send sets it before the server answers.
                                                commentAdded = true;
                                            }
                                            else
                                            {
                                                Toast.makeText(activity, activity.getString(R.string.cannot_delete_comment), Toast.LENGTH_LONG).show();
                                            }

                                            setLoading(false);
                                        }
                                    }
                                );

                                // Logged as soon as the user confirms, before the server result
                                // arrives.
                                AnalyticsLogger.logScreen(activity, "Comment-Delete");
                            }
                        }
                    );
                }

                return true;
            }
        });

        popup.show();
    }
}
