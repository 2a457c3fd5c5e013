package com.britelor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.britelor.R;
import com.britelor.ui.DAO.UserDAO;
import com.britelor.ui.Entity.User;
import com.britelor.ui.Services.SyncUsers;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

/**
 * Tela de entrada: entra com o Facebook, guarda o usuário logado, inicia a sincronização dos
 * usuários e abre o mapa.
 */
public class LoginActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.loginactivity);

        findViewById(R.id.fb_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        Profile profile = LoginManager.getInstance().logIn(this);
        if (profile == null) {
            Toast.makeText(this, R.string.common_google_play_services_sign_in_failed_text, Toast.LENGTH_LONG).show();
            return;
        }

        saveLoggedUser(profile);
        startService(new Intent(this, SyncUsers.class));
        startActivity(new Intent(this, MapActivity.class));
        finish();
    }

    /**
     * O usuário do perfil passa a ser o único com logged_user 'true'; uma linha que já tenha o seu
     * id do Facebook é atualizada.
     */
    private void saveLoggedUser(Profile profile) {
        UserDAO userDAO = new UserDAO(this);
        User user = new User();
        for (User stored : userDAO.getUsers()) {
            if (profile.getId().equals(stored.getFacebookId())) {
                user = stored;
            } else if ("true".equals(stored.getLogged_user())) {
                stored.setLogged_user("false");
                userDAO.update(stored);
            }
        }

        user.setFacebookId(profile.getId());
        user.setName(profile.getName());
        user.setImg_url(profile.getPictureUrl());
        user.setLogged_user("true");
        if (user.getId() == 0) {
            userDAO.insert(user);
        } else {
            userDAO.update(user);
        }
    }
}
