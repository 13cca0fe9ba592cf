// Stand-in for Play Games' PlayersClient. There is no Play Games service here: the current
// player is the signed-in account itself (its id and display name); without an account the
// task fails.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public final class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (account == null) {
            return Tasks.forException(new IllegalStateException("not signed in"));
        }
        return Tasks.forResult(new Player(account.getId(), account.getDisplayName()));
    }
}
