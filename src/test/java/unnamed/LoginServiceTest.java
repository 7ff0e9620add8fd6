/*
 * Signs in the shipped account against the local sign-in service started by setup.sh. It checks
 * that each database setting in stubs/login/settings.json is copied into LoginService's static
 * fields. It then checks that a wrong password returns false and leaves the refusal text in
 * loginMessage.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** LoginService against the sign-in stand-in that setup.sh starts. */
class LoginServiceTest {

    @Test
    void signsInTheShippedAccountAndHandsOnItsDatabaseSettings() throws Exception {
        // Expected values come from the settings file itself, so editing that file does not
        // require editing this test.
        JSONObject settings = new JSONObject(Files.readString(Path.of("stubs/login/settings.json")));
        assertTrue(LoginService.login("trader", "trader123"));
        assertEquals(settings.getString("hostName"), LoginService.hostName);
        assertEquals(settings.getString("port"), LoginService.port);
        assertEquals(settings.getString("userName"), LoginService.userName);
        assertEquals(settings.getString("password"), LoginService.password);
        assertEquals(settings.getString("schemaName"), LoginService.schemaName);

        // The failed login follows a successful one; the settings fields it left behind are not
        // checked afterwards.
        assertFalse(LoginService.login("trader", "wrong"));
        assertEquals("Invalid Username or Password", LoginService.loginMessage);
    }
}
