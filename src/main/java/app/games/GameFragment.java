/*
 * Base fragment for games; when attached, it takes the hosting activity as its GameSession.
 */
package app.games;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class GameFragment extends Fragment {
	protected GameSession session = null;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			session = (GameSession) getActivity();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
