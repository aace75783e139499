/*
 * Handles one log-in attempt per tap. The fields are checked locally, and the button is disabled
 * while the login request runs. The main-thread callback then either writes the user and token
 * into SessionManager and closes with RESULT_OK, or re-enables the button and shows the server's
 * message or an HTTP or connection error.
 */
package com.example.vieclamso1;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.vieclamso1.model.LoginResponse;
import com.example.vieclamso1.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Log-in screen: checks email and password with the server, stores the session and returns to
 * the screen that sent the user here.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";

    private EditText etEmail;
    private EditText etPassword;
    private Button btnLogin;

    private ApiService apiService;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // The service comes from the shared Retrofit, whose callbacks run on the main thread, so
        // the callbacks below can touch views directly.
        apiService = ApiClient.getClient().create(ApiService.class);
        sessionManager = SessionManager.getInstance(this);

        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(v -> attemptLogin());
    }

    private void attemptLogin() {
        // Only the email is trimmed; spaces in the password are kept as typed.
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();

        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Vui lòng nhập email và mật khẩu", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled so that a second tap cannot start a parallel request; both callbacks enable it
        // again.
        btnLogin.setEnabled(false);
        apiService.login(email, password).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                btnLogin.setEnabled(true);
                LoginResponse loginResponse = response.body();
                // A 2xx answer with success false, or without data or user, counts as a failure
                // and shows the server's message.
                if (response.isSuccessful() && loginResponse != null && loginResponse.isSuccess()
                        && loginResponse.getData() != null && loginResponse.getData().getUser() != null) {
                    LoginResponse.User user = loginResponse.getData().getUser();
                    sessionManager.createLoginSession(user.getId(), user.getUsername(),
                            user.getFullName(), loginResponse.getData().getToken());
                    Toast.makeText(LoginActivity.this, "Đăng nhập thành công", Toast.LENGTH_SHORT).show();
                    // Lets the calling screen tell a completed log-in from a back press, which
                    // finishes with the default RESULT_CANCELED.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // For a non-2xx answer Retrofit leaves body() null, so a 401, for example,
                    // shows Đăng nhập thất bại (HTTP 401).
                    String message = loginResponse != null && loginResponse.getMessage() != null
                            ? loginResponse.getMessage() : "Đăng nhập thất bại (HTTP " + response.code() + ")";
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                btnLogin.setEnabled(true);
                Log.e(TAG, "Login failed", t);
                Toast.makeText(LoginActivity.this, "Lỗi kết nối: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
