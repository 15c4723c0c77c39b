package com.dorvizo.employee.main.modle.event;

/**
 * desc   : 新增/修改客户资料的事件
 */
public class AddOrModifyCustomerEvent {
}
