/*
 * Checks the receiver-address form reached from the errand screen: the summary it writes back, how
 * it reopens with the values entered, and the order of its checks. ErrandSteps handles login,
 * opening and following screens, typing and tapping. Its closeAll in tearDown closes whatever a
 * test opened. setUp only resets the server, so each test logs in through errandScreen.
 */
package com.dorvizo.employee;

import android.view.View;

import com.dorvizo.employee.main.ui.errand.activity.EditDeliveryAddressActivity;
import com.dorvizo.employee.main.ui.errand.activity.ErrandRunActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 4: the receiver address (place, detail, phone, contact) and its checks. */
@RunWith(RobolectricTestRunner.class)
public class ErrandAddressTest {
    /**
     * JUnit builds a new instance for every test, so each test gets a fresh ErrandSteps that
     * tracks only its own screens.
     */
    private final ErrandSteps steps = new ErrandSteps();

    @Before
    public void setUp() {
        ApiServer.start().reset();
    }

    @After
    public void tearDown() {
        steps.closeAll();
    }

    @Test
    public void theEnteredAddressShowsOnTheErrandScreen() {
        ErrandRunActivity run = steps.errandScreen(ErrandSteps.STORE_USER, ErrandSteps.STORE_PASSWORD);

        // enterAddress fills detail, phone and contact and returns to run; the place at the head
        // of the summary comes from the helper, not from these arguments.
        steps.enterAddress(run, "3号楼201室", "13912345678", "王小明");

        // The summary joins place, detail and "contact  phone" on three lines, with two spaces
        // before the phone.
        assertEquals("梧桐花园\n3号楼201室\n王小明  13912345678", ErrandSteps.text(run, R.id.tv_receiver_address));

        // editing again starts from the address entered
        ErrandSteps.tap(run.findViewById(R.id.tv_edit_address));
        EditDeliveryAddressActivity edit = steps.follow(run, EditDeliveryAddressActivity.class);
        // On reopening, the place line shows both the place name and its full address.
        assertEquals("梧桐花园\n上海市徐汇区示例路18弄", ErrandSteps.text(edit, R.id.tv_select_addr));
        assertEquals("3号楼201室", ErrandSteps.text(edit, R.id.et_detail_addr));
        assertEquals("13912345678", ErrandSteps.text(edit, R.id.et_phone));
        assertEquals("王小明", ErrandSteps.text(edit, R.id.et_contact));
        // An enabled confirm button and a selected place icon show the reopened form treats the
        // place as already filled.
        assertTrue(edit.findViewById(R.id.btn_confirm).isEnabled());
        assertTrue(edit.findViewById(R.id.iv_addr).isSelected());
    }

    @Test
    public void placeDetailPhoneAndContactAreChecked() {
        ErrandRunActivity run = steps.errandScreen(ErrandSteps.STORE_USER, ErrandSteps.STORE_PASSWORD);
        steps.enterAddress(run, "3号楼201室", "13912345678", "王小明");
        ErrandSteps.tap(run.findViewById(R.id.tv_edit_address));
        EditDeliveryAddressActivity edit = steps.follow(run, EditDeliveryAddressActivity.class);
        View confirm = edit.findViewById(R.id.btn_confirm);

        // A detail of one space counts as empty: confirm is disabled, yet tapping it still gives
        // the detail message.
        ErrandSteps.typeInto(edit, R.id.et_detail_addr, " ");
        assertFalse(confirm.isEnabled());
        ErrandSteps.tap(confirm);
        assertEquals("请补充详细地址", ErrandSteps.lastToast());

        ErrandSteps.typeInto(edit, R.id.et_detail_addr, "5号楼");
        // A seven-digit phone leaves confirm enabled, so the phone is checked only on tap.
        ErrandSteps.typeInto(edit, R.id.et_phone, "1391234");
        assertTrue(confirm.isEnabled());
        ErrandSteps.tap(confirm);
        assertEquals("请填写正确的手机号", ErrandSteps.lastToast());

        ErrandSteps.typeInto(edit, R.id.et_phone, "13912345678");
        ErrandSteps.typeInto(edit, R.id.et_contact, "");
        // Clearing the contact also unselects its icon.
        assertFalse(edit.findViewById(R.id.iv_contact).isSelected());
        ErrandSteps.tap(confirm);
        assertEquals("请填写联系人姓名", ErrandSteps.lastToast());
        // A refused confirm keeps the form open, so the errand screen keeps the summary from the
        // first entry.
        assertFalse(edit.isFinishing());
        // nothing changed on the errand screen
        assertEquals("梧桐花园\n3号楼201室\n王小明  13912345678", ErrandSteps.text(run, R.id.tv_receiver_address));
    }

    @Test
    public void withoutAPlaceTheAddressIsRefused() {
        ErrandRunActivity run = steps.errandScreen(ErrandSteps.STORE_USER, ErrandSteps.STORE_PASSWORD);
        ErrandSteps.tap(run.findViewById(R.id.tv_edit_address));
        EditDeliveryAddressActivity edit = steps.follow(run, EditDeliveryAddressActivity.class);
        ErrandSteps.typeInto(edit, R.id.et_detail_addr, "5号楼");
        ErrandSteps.typeInto(edit, R.id.et_phone, "13912345678");
        ErrandSteps.typeInto(edit, R.id.et_contact, "王小明");
        // Without a chosen place, confirm stays disabled even when the other three fields are
        // filled.
        assertFalse(edit.findViewById(R.id.btn_confirm).isEnabled());

        ErrandSteps.tap(edit.findViewById(R.id.btn_confirm));
        assertEquals("请选择收货地址", ErrandSteps.lastToast());
        // No address was ever accepted, so the summary stays empty.
        assertEquals("", ErrandSteps.text(run, R.id.tv_receiver_address));
    }
}
