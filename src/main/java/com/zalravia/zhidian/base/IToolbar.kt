/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package com.zalravia.zhidian.base

interface IToolbar {

}
