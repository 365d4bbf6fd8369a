package app.games;

import android.content.Context;

import b.i.a.c_2;

public class GameFragment extends c_2 {
	protected GameSession session = null;

	@Override
	public void V(Context activity) {
		super.V(activity);
		try {
			session = (GameSession) f();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
