// 游戏页面脚本（替身服务器提供，同一份打包在 assets/cache-res 中）
window.tzGame = { ready: true };
