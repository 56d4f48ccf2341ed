package com.seltetix.io

//断开连接
class EventStopService {

}
