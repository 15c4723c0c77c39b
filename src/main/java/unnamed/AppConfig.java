/*
 * Holds app-wide constants: relative directory paths for cached, saved and downloaded files, a
 * service class name, and two four-element arrays of delivery carrier names and ids.
 */
package unnamed;

public class AppConfig {
    //Glide cached dir
    public static final String imageCacheDir = "StaffApp/imgCache";
    //Save images dir
    public static final String imageSaveDir = "/DCIM/StaffApp/imgSave";
    //Download dir
    public static final String downloadDir = "/StaffApp/download";

    public static final String screenLockServiceName = "com.dorvizo.employee.service.ScreenLockService";

    public static final String[] deliveryCarrierNames = {//配送方
            "达达", "顺丰", "美团同城送", "蜂鸟专送"
    };

    public static final int[] deliveryCarrierIds = {//配送方Id
            1, 2, 3, 4
    };
}
