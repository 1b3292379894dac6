package com.example.unitv;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.unitv.startup.ExitPrompt;
import com.example.unitv.weather.WeatherPanel;

/**
 * Expande o container principal e o painel direito para a tela inteira,
 * escondendo os demais componentes do layout.
 *
 * Enquanto estiver ativa, todo evento de tecla é interceptado aqui (ver
 * {@link #dispatch}): qualquer tecla, exceto volume, mostra a barra de
 * informação; OK/Enter/voltar sai do fullscreen e é descartado.
 */
public final class FullscreenPreview implements Runnable {

    // Modo prévia atual. Nula fora do fullscreen do painel esquerdo.
    private static FullscreenPreview active;
    // Tecla que fechou o fullscreen; seu próprio KEY_UP não deve chegar ao app.
    private static int pendingKey;

    /**
     * Set only by enterFromBack; plain enter leaves it false.
     */
    private boolean backRequestsExit;
    private Activity owner;
    private View info;
    private int infoVisibility;
    private View left;
    private int leftVisibility;
    private View focus;
    private View container;
    private ViewGroup.LayoutParams containerParams;
    private View right;
    private ViewGroup.LayoutParams rightParams;
    private ViewGroup parent;
    /**
     * Visibility of each child of parent, by index. exit restores by index, so the child order
     * must not change while active.
     */
    private int[] visibility;

    private Window window;
    private boolean addedKeepScreen;

    /**
     * Trata um KeyEvent enquanto o fullscreen está ativo.
     * Retorna true para CONSUMIR a tecla; false deixa ela seguir normalmente
     * (volume, ou tudo quando não há fullscreen ativo).
     */
    public static boolean dispatch(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Eventos de uma tecla que já fechou o fullscreen. Consumir até o
        // KEY_UP evita que o app a veja também.
        if (pendingKey != 0 && keyCode == pendingKey) {
            if (event.getAction() == KeyEvent.ACTION_UP) pendingKey = 0;
            return true;
        }
        FullscreenPreview preview = active;
        if (preview == null) {
            return false; // sem fullscreen: a tecla segue normalmente.
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            return false; // volume é do sistema e continua sendo tratado.
        }
        // The fullscreen stays open. DOWN is consumed, and the exit dialog opens only on UP.
        if (keyCode == KeyEvent.KEYCODE_BACK && preview.backRequestsExit) {
            // Voltar abre o diálogo de saída; a tecla não segue para o app.
            if (event.getAction() == KeyEvent.ACTION_UP) ExitPrompt.show(preview.owner);
            return true;
        }
        // Only the first DOWN acts; repeats and UPs are consumed with no effect.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER) {
                // Recorded before exit so the same key's UP is swallowed once active is null.
                pendingKey = keyCode;
                exit();
            } else {
                preview.showInfo();
            }
        }
        // Tecla consumida em TODOS os casos.
        return true;
    }

    /**
     * @param source  painel que contém os painéis e a barra de informação.
     * @param activity activity dona, para achar o container e mexer na janela.
     */
    public static void enter(View source, Activity activity) {
        // Only one fullscreen at a time; a call while one is active is ignored.
        if (active != null || source == null || activity == null) return;

        FullscreenPreview preview = new FullscreenPreview();
        View container = activity.findViewById(R.id.fragment_container);
        // Every early return happens before any view is touched, so nothing needs undoing and
        // active stays null.
        if (container == null) return;

        // Obtém a referência principal (o Pai que engloba tudo)
        preview.container = container;
        ViewGroup mainParent = (ViewGroup) container.getParent();
        preview.parent = mainParent;

        preview.right = source.findViewById(R.id.right_panel);
        if (preview.right == null) return;

        preview.left = source.findViewById(R.id.left_panel);
        if (preview.left == null) return;
        // Captured before anything is hidden so exit can restore it.
        preview.leftVisibility = preview.left.getVisibility();

        preview.info = source.findViewById(R.id.channel_info_bar);
        if (preview.info == null) return;
        preview.infoVisibility = preview.info.getVisibility();

        // May be null; exit then restores no focus.
        preview.focus = activity.getCurrentFocus();

        // Salva a visibilidade de todos os filhos do pai e esconde todos,
        // menos o container.
        int childCount = mainParent.getChildCount();
        preview.visibility = new int[childCount];
        for (int i = 0; i < childCount; i++) {
            View child = mainParent.getChildAt(i);
            preview.visibility[i] = child.getVisibility();
            // Poupa o container principal para ele continuar ocupando o fundo.
            if (child != container) {
                child.setVisibility(View.GONE);
            }
        }

        // Expande o container e o painel direito para ocupar o pai inteiro.
        preview.containerParams = fill(container);
        preview.rightParams = fill(preview.right);
        preview.left.setVisibility(View.GONE);

        container.requestFocus();

        // Não deixa a tela apagar enquanto o usuário está apenas assistindo.
        preview.window = activity.getWindow();
        // The flag is added only if missing, so exit never clears a flag set elsewhere.
        if ((preview.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
            preview.addedKeepScreen = true;
            preview.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Set last, after all setup is done, so dispatch and refreshInfo see a complete instance.
        active = preview;
        preview.showInfo();
    }

    /**
     * Reaproveita o enter normal e faz o voltar abrir o diálogo de saída
     * em vez de sair do fullscreen.
     */
    public static boolean enterFromBack(View source, Activity activity) {
        enter(source, activity);
        // Null means enter bailed out. If a fullscreen was already active, that existing one is
        // switched to exit-dialog mode.
        FullscreenPreview preview = active;
        if (preview == null) return false;
        preview.owner = activity;
        preview.backRequestsExit = true;
        return true;
    }

    /**
     * Sai do fullscreen e volta tudo ao estado original. Idempotente.
     */
    public static void exit() {
        FullscreenPreview preview = active;
        if (preview == null) return;
        // Cleared first, so a repeated call returns at once.
        active = null;

        // Drops any pending hide so run() cannot fire after exit.
        preview.info.removeCallbacks(preview);
        preview.info.setVisibility(View.GONE);

        preview.container.setLayoutParams(preview.containerParams);
        preview.right.setLayoutParams(preview.rightParams);

        preview.left.setVisibility(preview.leftVisibility);

        int childCount = preview.visibility.length;
        for (int i = 0; i < childCount; i++) {
            // getChildAt returns null past the current count; such indices are skipped.
            View child = preview.parent.getChildAt(i);
            if (child != null) {
                child.setVisibility(preview.visibility[i]);
            }
        }

        if (preview.addedKeepScreen) {
            preview.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (preview.focus != null) {
            preview.focus.requestFocus();
        }
    }

    /**
     * Troca os LayoutParams da view por restrições presas às bordas do pai
     * e devolve os originais.
     */
    private static ViewGroup.LayoutParams fill(View view) {
        ViewGroup.LayoutParams original = view.getLayoutParams();
        ConstraintLayout.LayoutParams expandedParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );
        expandedParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        expandedParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        expandedParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        expandedParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        view.setLayoutParams(expandedParams);
        return original;
    }

    // Reexibe a barra de informação se o fullscreen estiver ativo.
    // Devolve true se o fullscreen estava ativo.
    public static boolean refreshInfo() {
        FullscreenPreview preview = active;
        if (preview == null) return false;
        preview.showInfo();
        return true;
    }

    /**
     * Mostra (ou reabre) a barra de informação e reinicia o timer que a
     * esconde, em vez de empilhar timers.
     */
    private void showInfo() {
        // Dropping the previous callback keeps a single hide timer running.
        info.removeCallbacks(this);
        info.animate().cancel();
        info.setAlpha(1f);
        info.setVisibility(View.VISIBLE);
        // Delay in milliseconds: 10 s.
        info.postDelayed(this, 10_000);
        WeatherPanel.show(info);
    }

    @Override
    public void run() {
        // Timer da barra: some após 10s sem tecla.
        info.setVisibility(View.GONE);
    }
}
