package jp.belsafen.pushapp.nahfkenn;

/**
 * The launcher. Every fragment casts its activity to this class and drives the screens through
 * BaseActivity's members.
 */
public class IndexActivity extends BaseActivity {
}
