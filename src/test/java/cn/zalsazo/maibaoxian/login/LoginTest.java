package cn.zalsazo.maibaoxian.login;

import org.junit.Test;

import cn.zalsazo.maibaoxian.AppTest;
import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.main.todo.TodoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @Test
    public void logsInWithTheSmsCodeAndOpensTheTodoTab() {
        LoginActivity login = (LoginActivity) launch();
        MainActivity main = login(login, "13800000000");
        idle();
        assertEquals(R.id.main_bottom_todo_rb, ((android.widget.RadioGroup) main.findViewById(R.id.main_bottom_rg)).getCheckedRadioButtonId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container_layout) instanceof TodoFragment);
    }
}
