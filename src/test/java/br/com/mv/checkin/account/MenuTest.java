/*
 * Checks the drawer menu, toolbar menu and drawer header that MenuActivity shows, first logged out
 * and then after a new account is activated. shown collects the visible titles of a Menu in order.
 * seen packs the drawer titles, the toolbar titles and the visibility of the header's profile and
 * button blocks into one four-item list. Each state is therefore compared in a single assertEquals
 * whose failure prints all four parts.
 */
package br.com.mv.checkin.account;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.start.Host;
import br.com.mv.checkin.start.Launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Hidden items are skipped, so the list reflects what the user sees rather than everything the
     * menu holds.
     */
    private static List<String> shown(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    private static List<Object> seen(MenuActivity menu) {
        // The header is the navigation view's first header view. In both states asserted below,
        // exactly one of its profile and button blocks is visible.
        View header = ((NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0);
        return Arrays.asList(shown(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu()),
                shown(((Toolbar) menu.findViewById(R.id.toolbar)).getMenu()),
                header.findViewById(R.id.linear_profile).getVisibility() == View.VISIBLE,
                header.findViewById(R.id.linear_buttons_menu).getVisibility() == View.VISIBLE);
    }

    @Test
    public void menuShowsTheLoggedInUserAndTheEntriesForALogin() throws Exception {
        // Logged out: two drawer entries, a sign-in entry beside settings in the toolbar, the
        // profile hidden and the buttons shown.
        MenuActivity menu = (MenuActivity) Launcher.launch();
        assertEquals(Arrays.asList(Arrays.asList("Início", "Unidades"), Arrays.asList("Entrar", "Configurações"),
                false, true), seen(menu));
        String email = Accounts.newEmail();
        // Registering and activating leaves the app logged in as the new account; RegisterTest's
        // activation test asserts the saved login and token.
        Accounts.activate(Accounts.register(email), email);

        // A new MenuActivity is started rather than reusing the one from launch.
        menu = Host.start(MenuActivity.class, new Intent(app, MenuActivity.class));

        // Logged in: four drawer entries, and settings, change password and sign out in the
        // toolbar, with the profile shown and the buttons hidden.
        assertEquals(Arrays.asList(Arrays.asList("Início", "Unidades", "Meus convênios", "Meus dados"),
                Arrays.asList("Configurações", "Alterar senha", "Sair"), true, false), seen(menu));
        View header = ((NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Caio Teste Lima", ((TextView) header.findViewById(R.id.name_mymenu)).getText().toString());
        assertEquals(email, ((TextView) header.findViewById(R.id.email_mymenu)).getText().toString());
        // The profile image is checked by the resource id it was created from, which must be the
        // white male user drawable.
        assertEquals(R.drawable.ic_user_male_white,
                shadowOf(((ImageView) header.findViewById(R.id.profile_image)).getDrawable()).getCreatedFromResId());
    }
}
