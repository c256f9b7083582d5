/*
 * Utility helpers: accent stripping for text comparison, a Wi-Fi or mobile connectivity check, a
 * single reusable Toast, and restyling of AlertDialogs with custom drawables. The accent patterns
 * are compiled lazily into PATTERNS, and each pattern's index lines up with its replacement letter
 * in REPLACES.
 */
package br.org.welmeno.mileumlugares.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.normerio.mileumlugares.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * One Toast shared by every showToast call, so each new message replaces the previous one.
     */
    private static Toast toast;
    /**
     * Base letters, index-aligned with PATTERNS: PATTERNS[i] matches are replaced with
     * REPLACES[i].
     */
    public static String[] REPLACES = {"a", "e", "i", "o", "u", "c"};
    /**
     * Stays null until compilePatterns runs, which replaceSpecialChars triggers on first use.
     */
    public static Pattern PATTERNS[] = null;

    /**
     * Realiza a compilacao padrao para substituicao de acentos e caracteres especias por suas bases
     */
    public static void compilePatterns() {
        // The array is sized from REPLACES so both arrays have the same length for the loop in
        // replaceSpecialChars.
        PATTERNS = new Pattern[REPLACES.length];
        // CASE_INSENSITIVE together with UNICODE_CASE makes each class also match the uppercase
        // accented forms, which are then replaced by the lowercase base.
        PATTERNS[0] = Pattern.compile("[\u00e2\u00e3\u00e1\u00e0\u00e4]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE); // A
        PATTERNS[1] = Pattern.compile("[\u00e9\u00e8\u00ea\u00eb]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE); // E
        PATTERNS[2] = Pattern.compile("[\u00ed\u00ec\u00ee\u00ef]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE); // I
        PATTERNS[3] = Pattern.compile("[\u00f3\u00f2\u00f4\u00f5\u00f6]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE); // O
        PATTERNS[4] = Pattern.compile("[\u00fa\u00f9\u00fb\u00fc]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE); // U
        PATTERNS[5] = Pattern.compile("[\u00e7]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE); // C
    }

    /**
     * Substitui caracteres acentuadas ou especiais por suas bases em maiusculas
     *
     * @param original texto a ser avaliado
     * @return String original avaliada
     */
    public static String replaceSpecialChars(String original) {
        if (PATTERNS == null) {
            compilePatterns();
        }
        // The patterns run in array order, each on the output of the previous one, so "São"
        // becomes "Sao" and then "SAO" after toUpperCase.
        String strAvaliada = original;
        for (int i = 0; i < PATTERNS.length; i++) {
            Matcher matcher = PATTERNS[i].matcher(strAvaliada);
            strAvaliada = matcher.replaceAll(REPLACES[i]);
        }
        return strAvaliada.toUpperCase();
    }

    /**
     * Verifica se ha conexao com a internet
     *
     * @param ctx Contexto
     * @return true para conectado ou false para indisponível
     */
    public static boolean hasInternetConnection(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // dispositivos sem wifi ou sem rede movel devolvem null para o tipo ausente
        return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
    }

    /**
     * Mostra uma mensagem customizada via Toast
     *
     * @param ctx       Contexto
     * @param stringRes R.string.identificador
     */
    public static void showToast(Context ctx, int stringRes) {
        if (toast != null) {
            // The visible Toast is cancelled before its text is reused, so the new message shows
            // immediately instead of queueing.
            toast.cancel();
            toast.setText(stringRes);
        } else {
            // The application context is used so the static Toast does not keep a shorter-lived
            // context alive. The ctx argument only matters on this first call.
            toast = Toast.makeText(ctx.getApplicationContext(), stringRes, Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /**
     * Builds the dialog from the builder and hands it to the AlertDialog overload for styling.
     */
    public static void showStyledDialog(AlertDialog.Builder builder, boolean hasTitle) {
        AlertDialog dialog = builder.create();
        showStyledDialog(dialog, hasTitle);
    }

    /**
     * Mostra o dialogo com os fundos e botoes customizados, ignorando a tecla de menu
     */
    public static void showStyledDialog(AlertDialog dialog, boolean hasTitle) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Returning true consumes only the menu key. Every other key returns false and
                // keeps its normal handling, such as back to dismiss.
                return (keyCode == KeyEvent.KEYCODE_MENU);
            }
        });
        // The dialog is shown first so its view hierarchy exists before findViewById and
        // getChildAt below.
        dialog.show();
        Resources resources = dialog.getContext().getResources();
        ViewGroup contentView = ((ViewGroup) dialog.findViewById(android.R.id.content));
        ViewGroup dialogView = (ViewGroup) contentView.getChildAt(0);
        // Expects four children under the first child of the content view. With a title they get
        // top, middle, middle and bottom backgrounds. Without one, children 1 and 2 both take the
        // top drawable.
        if (hasTitle) {
            dialogView.getChildAt(0).setBackgroundDrawable(resources.getDrawable(R.drawable.dialog_top));
        }
        dialogView.getChildAt(1).setBackgroundDrawable(resources.getDrawable(hasTitle ? R.drawable.dialog_middle : R.drawable.dialog_top));
        dialogView.getChildAt(2).setBackgroundDrawable(resources.getDrawable(hasTitle ? R.drawable.dialog_middle : R.drawable.dialog_top));
        dialogView.getChildAt(3).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialogView.getChildAt(3).setBackgroundDrawable(resources.getDrawable(R.drawable.dialog_bottom));

        // button1, button2 and button3 are the positive, negative and neutral buttons. Each is
        // null-checked in case the dialog did not find that button.
        Button buttonOk = (Button) dialog.findViewById(android.R.id.button1);
        if (buttonOk != null) {
            buttonOk.setTextColor(Color.WHITE);
            buttonOk.setBackgroundResource(R.drawable.selector_button_green);
        }

        Button buttonCancel = (Button) dialog.findViewById(android.R.id.button2);
        if (buttonCancel != null) {
            buttonCancel.setTextColor(Color.WHITE);
            buttonCancel.setBackgroundResource(R.drawable.selector_button_red);
        }

        Button buttonExit = (Button) dialog.findViewById(android.R.id.button3);
        if (buttonExit != null) {
            buttonExit.setTextColor(Color.WHITE);
            buttonExit.setBackgroundResource(R.drawable.selector_button_red);
        }
    }
}
