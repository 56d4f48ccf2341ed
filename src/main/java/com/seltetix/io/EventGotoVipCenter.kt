package com.seltetix.io

//跳转到Vip中心
class EventGotoVipCenter {

}
