package com.altavex.command;

/**
 * 和客户端交互命令
 * 
 * */
public class ResultCommad {
}
